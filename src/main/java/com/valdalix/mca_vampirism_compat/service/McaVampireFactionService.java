/*
 * Sorts players into PlayerFaction values and answers faction questions for trading, alliance,
 * social penalty and targeting. Classification first reads the Vampirism faction handler's current
 * faction ID. When there is no ID, it falls back to helper checks, level capabilities and
 * Werewolves mod lookups found by reflection. Any runtime or linkage error collapses to HUMAN.
 * PlayerFactionContext keeps the real faction apart from the effective one, which becomes
 * HUMAN_DISGUISED for a disguised vampire when config allows. Trade methods choose between the two
 * by config. Reflective method lookups are cached in static state, so the Werewolves classes are
 * probed only once.
 */
package com.valdalix.mca_vampirism_compat.service;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.faction.PlayerFaction;
import com.valdalix.mca_vampirism_compat.faction.PlayerFactionContext;

import de.teamlapen.vampirism.api.VampirismAPI;
import de.teamlapen.vampirism.api.entity.factions.IFaction;
import de.teamlapen.vampirism.api.entity.factions.IFactionPlayerHandler;
import de.teamlapen.vampirism.api.entity.factions.IPlayableFaction;
import de.teamlapen.vampirism.util.Helper;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class McaVampireFactionService {
    /**
     * These IDs are compared with the string that describeFaction builds from the current faction.
     */
    private static final String VAMPIRISM_VAMPIRE_FACTION_ID = "vampirism:vampire";
    private static final String VAMPIRISM_HUNTER_FACTION_ID = "vampirism:hunter";
    private static final String WEREWOLVES_FACTION_ID = "werewolves:werewolf";
    // Werewolves is optional, so its helpers are resolved reflectively and cached.
    private static final String WEREWOLVES_HELPER = "de.teamlapen.werewolves.util.Helper";
    private static final String WEREWOLVES_FORM_HELPER = "de.teamlapen.werewolves.util.FormHelper";
    /**
     * Each resolved flag is set before its lookup, so a failed lookup is not retried. A null
     * method then means the Werewolves check is unavailable.
     */
    private static boolean werewolvesIsWerewolfMethodResolved;
    private static Method werewolvesIsWerewolfMethod;
    private static boolean werewolvesGetFormMethodResolved;
    private static Method werewolvesGetFormMethod;
    /**
     * isTransformed is looked up on the runtime class of the form object, so each form class gets
     * its own cached Method.
     */
    private static final Map<Class<?>, Method> WEREWOLVES_IS_TRANSFORMED_METHODS = new ConcurrentHashMap<>();

    private McaVampireFactionService() {
    }

    /**
     * Real faction, disguise not applied.
     */
    public static PlayerFaction classifyPlayer(Player player) {
        return classifyPlayerDetailed(player).faction();
    }

    /**
     * Disguise-aware faction: a disguised vampire reports HUMAN_DISGUISED.
     */
    public static PlayerFaction classifyEffectivePlayer(Player player) {
        return classifyPlayerContext(player).effectiveFaction();
    }

    /**
     * A disguised vampire keeps VAMPIRE here when the config says disguise does not suppress the
     * vampire discount; otherwise the effective faction is used.
     */
    public static PlayerFaction tradeFaction(Player player) {
        PlayerFactionContext context = classifyPlayerContext(player);
        if (context.vampireDisguised() && !McaVampirismCompatConfig.vampireDisguiseSuppressesVampireTradeDiscount()) {
            return context.realFaction();
        }
        return context.effectiveFaction();
    }

    /**
     * Classification is recomputed on every call. A disguise applies only to a real VAMPIRE, and
     * only when the config honours disguises and the vampire skill reports the player disguised.
     */
    public static PlayerFactionContext classifyPlayerContext(Player player) {
        ClassificationResult real = classifyPlayerDetailed(player);
        boolean disguised = player != null
                && real.faction() == PlayerFaction.VAMPIRE
                && McaVampirismCompatConfig.respectVampireDisguiseForMcaInteractions()
                && VampireSkillIntegrationService.isVampireDisguised(player);
        PlayerFaction effective = disguised ? PlayerFaction.HUMAN_DISGUISED : real.faction();

        if (disguised) {
            McaVampirismCompat.debugLog(
                    "[DISGUISE] player={} vampire=true disguised=true effectiveFaction={}",
                    player.getName().getString(),
                    effective
            );
        }

        return new PlayerFactionContext(real.faction(), effective, disguised, real.werewolf(), real.transformedWerewolf(), real.source());
    }

    /**
     * A null player gives HUMAN. Otherwise the current faction is tried, then the fallback chain,
     * and HUMAN is the last resort. Exceptions and linkage errors, such as absent mod classes, are
     * caught so callers always get a result. The source string records which path decided the
     * faction.
     */
    private static ClassificationResult classifyPlayerDetailed(Player player) {
        if (player == null) {
            return new ClassificationResult(PlayerFaction.HUMAN, false, "NULL_PLAYER");
        }

        try {
            String currentFactionId = getCurrentFactionId(player);
            ClassificationResult classification = classifyByCurrentFaction(player, currentFactionId);
            if (classification == null) {
                classification = fallbackClassifyPlayer(player);
            }
            if (classification == null) {
                return new ClassificationResult(PlayerFaction.HUMAN, false, "NULL_SAFE_FALLBACK");
            }
            return classification;
        } catch (RuntimeException | LinkageError exception) {
            McaVampirismCompat.debugLog(
                    "[FACTION] classify failed safely player={} error={}",
                    player.getName().getString(),
                    exception.toString()
            );
            return new ClassificationResult(PlayerFaction.HUMAN, false, "CLASSIFY_ERROR");
        }
    }

    /**
     * Logging only. The transformed flag is true when the given faction says so, or when the
     * current faction is the werewolf ID and the form lookup reports a transformation.
     */
    public static void debugClassification(Player player, PlayerFaction faction, String context) {
        if (player == null) {
            return;
        }

        try {
            String currentFactionId = getCurrentFactionId(player);
            boolean transformed = faction == PlayerFaction.TRANSFORMED_WEREWOLF
                    || (WEREWOLVES_FACTION_ID.equals(currentFactionId) && isTransformedWerewolf(player));
            McaVampirismCompat.debugLog(
                    "[FACTION] context={} player={} currentFaction={} transformed={} result={} effective={}",
                    context,
                    player.getName().getString(),
                    currentFactionId,
                    transformed,
                    faction,
                    classifyPlayerContext(player).effectiveFaction()
            );
        } catch (RuntimeException | LinkageError exception) {
            McaVampirismCompat.debugLog(
                    "[FACTION] debug classification failed safely player={} error={}",
                    player.getName().getString(),
                    exception.toString()
            );
        }
    }

    /**
     * MCA hunter alignment wins first. Players go through full classification, and other living
     * entities go through the Vampirism helper. Any failure reports false.
     */
    public static boolean isHunter(Entity entity) {
        try {
            if (McaHunterAlignmentService.isMcaHunterAligned(entity)) {
                return true;
            }
            if (entity instanceof Player player) {
                return classifyPlayer(player) == PlayerFaction.HUNTER;
            }

            return entity instanceof LivingEntity livingEntity && Helper.isHunter(livingEntity);
        } catch (RuntimeException | LinkageError exception) {
            McaVampirismCompat.debugLog(
                    "[FACTION] isHunter failed safely entity={} error={}",
                    entity == null ? "null" : entity.getType().toString(),
                    exception.toString()
            );
            return false;
        }
    }

    /**
     * MCA vampire state is checked before player classification or the Vampirism helper, so a
     * vampire villager returns true without Vampirism lookups.
     */
    public static boolean isVampire(Entity entity) {
        try {
            if (McaVampireStateService.isVampire(entity)) {
                return true;
            }
            if (entity instanceof Player player) {
                return classifyPlayer(player) == PlayerFaction.VAMPIRE;
            }

            return entity instanceof LivingEntity livingEntity && Helper.isVampire(livingEntity);
        } catch (RuntimeException | LinkageError exception) {
            McaVampirismCompat.debugLog(
                    "[FACTION] isVampire failed safely entity={} error={}",
                    entity == null ? "null" : entity.getType().toString(),
                    exception.toString()
            );
            return false;
        }
    }

    /**
     * MCA werewolf state is checked first. The Werewolves helper is then called as a static
     * method, so invoke receives null. A missing method, a non-Boolean result or any reflective
     * failure gives false.
     */
    public static boolean isWerewolf(Entity entity) {
        if (entity == null) {
            return false;
        }

        if (McaWerewolfStateService.isWerewolf(entity)) {
            return true;
        }

        try {
            Method method = werewolvesIsWerewolfMethod();
            if (method == null) {
                return false;
            }

            Object result = method.invoke(null, entity);
            return result instanceof Boolean value && value;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            return false;
        }
    }

    /**
     * Requires a living entity that isWerewolf accepts. getForm is called statically, then
     * isTransformed is called on the returned form. A null form or any failure gives false.
     */
    public static boolean isTransformedWerewolf(Entity entity) {
        if (!(entity instanceof LivingEntity livingEntity)) {
            return false;
        }
        if (!isWerewolf(entity)) {
            return false;
        }

        try {
            Method getForm = werewolvesGetFormMethod();
            if (getForm == null) {
                return false;
            }

            Object form = getForm.invoke(null, livingEntity);
            if (form == null) {
                return false;
            }

            Method isTransformed = werewolvesIsTransformedMethod(form.getClass());
            Object result = isTransformed.invoke(form);
            return result instanceof Boolean value && value;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            return false;
        }
    }

    /**
     * Resolves Helper.isWerewolf(Entity) lazily once; if the class or method is absent, null is
     * cached and returned from then on.
     */
    private static Method werewolvesIsWerewolfMethod() {
        if (werewolvesIsWerewolfMethodResolved) {
            return werewolvesIsWerewolfMethod;
        }

        werewolvesIsWerewolfMethodResolved = true;
        try {
            Class<?> helperClass = Class.forName(WEREWOLVES_HELPER);
            werewolvesIsWerewolfMethod = helperClass.getMethod("isWerewolf", Entity.class);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            werewolvesIsWerewolfMethod = null;
        }
        return werewolvesIsWerewolfMethod;
    }

    /**
     * Same once-only resolution for FormHelper.getForm(LivingEntity).
     */
    private static Method werewolvesGetFormMethod() {
        if (werewolvesGetFormMethodResolved) {
            return werewolvesGetFormMethod;
        }

        werewolvesGetFormMethodResolved = true;
        try {
            Class<?> formHelperClass = Class.forName(WEREWOLVES_FORM_HELPER);
            werewolvesGetFormMethod = formHelperClass.getMethod("getForm", LivingEntity.class);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            werewolvesGetFormMethod = null;
        }
        return werewolvesGetFormMethod;
    }

    /**
     * Unlike the other lookups, this one throws NoSuchMethodException to its caller, which catches
     * it and returns false. Only successful lookups are cached.
     */
    private static Method werewolvesIsTransformedMethod(Class<?> formClass) throws NoSuchMethodException {
        Method cached = WEREWOLVES_IS_TRANSFORMED_METHODS.get(formClass);
        if (cached != null) {
            return cached;
        }

        Method method = formClass.getMethod("isTransformed");
        WEREWOLVES_IS_TRANSFORMED_METHODS.put(formClass, method);
        return method;
    }

    /**
     * Uses the same real-versus-effective choice as tradeFaction. A disguised vampire counts as an
     * ally only when disguise does not suppress the discount, and the villager must be a vampire
     * with the allies option on.
     */
    public static boolean isVampireAlly(Player player, VillagerEntityMCA villager) {
        PlayerFactionContext context = classifyPlayerContext(player);
        PlayerFaction effectiveFaction = context.vampireDisguised()
                && !McaVampirismCompatConfig.vampireDisguiseSuppressesVampireTradeDiscount()
                ? context.realFaction()
                : context.effectiveFaction();
        return McaVampireStateService.isVampire(villager)
                && McaVampirismCompatConfig.vampireVillagersTreatVampiresAsAllies()
                && effectiveFaction == PlayerFaction.VAMPIRE;
    }

    /**
     * Non-vampire villagers are never blocked. In vampire-only mode every non-ally is blocked
     * before anything else. Otherwise hunters and transformed werewolves are blocked according to
     * their config flags, and every other faction trades.
     */
    public static boolean isTradeBlocked(Player player, VillagerEntityMCA villager) {
        if (!McaVampireStateService.isVampire(villager)) {
            return false;
        }

        if (McaVampirismCompatConfig.vampireVillagersTradeOnlyWithVampires() && !isVampireAlly(player, villager)) {
            return true;
        }

        PlayerFactionContext context = classifyPlayerContext(player);
        PlayerFaction faction = tradeFaction(player);
        boolean blocked;
        if (faction == PlayerFaction.HUNTER) {
            blocked = McaVampirismCompatConfig.blockHunterTrading();
        } else {
            blocked = faction == PlayerFaction.TRANSFORMED_WEREWOLF && McaVampirismCompatConfig.blockWerewolfTrading();
        }

        McaVampirismCompat.debugLog(
                "[TRADE] decision villagerType=VAMPIRE playerWerewolfTransformed={} blocked={} reason={}",
                context.transformedWerewolf(),
                blocked,
                faction == PlayerFaction.TRANSFORMED_WEREWOLF ? "TRANSFORMED_WEREWOLF" : faction
        );
        return blocked;
    }

    /**
     * Non-vampire villagers get 1.0. For vampires the discount is subtracted from 1 with a floor
     * of 0.05: a 0.3 discount gives 0.7, and a discount of 1.0 or more gives 0.05. Untransformed
     * werewolves and disguised vampires pay the human multiplier.
     */
    public static double getTradeMultiplier(Player player, VillagerEntityMCA villager) {
        if (!McaVampireStateService.isVampire(villager)) {
            return 1.0D;
        }

        PlayerFactionContext context = classifyPlayerContext(player);
        PlayerFaction tradeFaction = tradeFaction(player);
        if (context.vampireDisguised() && tradeFaction == PlayerFaction.HUMAN_DISGUISED) {
            McaVampirismCompat.debugLog("[TRADE] disguise active, vampire discount suppressed");
        }

        return switch (tradeFaction) {
            case VAMPIRE -> Math.max(0.05D, 1.0D - McaVampirismCompatConfig.vampirePlayerTradeDiscount());
            case HUNTER -> McaVampirismCompatConfig.hunterTradePriceMultiplier();
            case TRANSFORMED_WEREWOLF -> McaVampirismCompatConfig.werewolfTradePriceMultiplier();
            case WEREWOLF, HUMAN_DISGUISED, HUMAN, UNKNOWN -> McaVampirismCompatConfig.humanTradePriceMultiplier();
        };
    }

    /**
     * Vampires take no penalty, and untransformed werewolves take the human penalty.
     */
    public static float socialPenalty(PlayerFaction faction) {
        return switch (faction) {
            case VAMPIRE -> 0.0F;
            case HUNTER -> (float) McaVampirismCompatConfig.hunterSocialPenalty();
            case TRANSFORMED_WEREWOLF -> (float) McaVampirismCompatConfig.werewolfSocialPenalty();
            case WEREWOLF, HUMAN_DISGUISED, HUMAN, UNKNOWN -> (float) McaVampirismCompatConfig.humanSocialPenalty();
        };
    }

    /**
     * Uses the effective faction, so a disguised vampire gets 2 like a human. Hunters get 0,
     * transformed werewolves 1, and vampires, unknown players and untransformed werewolves share
     * 100.
     */
    public static int targetPriority(Player player) {
        return switch (classifyPlayerContext(player).effectiveFaction()) {
            case VAMPIRE, UNKNOWN, WEREWOLF -> 100;
            case HUNTER -> 0;
            case TRANSFORMED_WEREWOLF -> 1;
            case HUMAN_DISGUISED, HUMAN -> 2;
        };
    }

    /**
     * Returns null when the player has no faction handler or no current faction; that null is what
     * sends classification to the fallback chain.
     */
    private static String getCurrentFactionId(Player player) {
        IFactionPlayerHandler handler = (IFactionPlayerHandler) VampirismAPI.getFactionPlayerHandler(player).orElse(null);
        if (handler == null) {
            return null;
        }

        IPlayableFaction currentFaction = handler.getCurrentFaction();
        return currentFaction == null ? null : describeFaction(currentFaction);
    }

    /**
     * Returns null only for a null ID. An unrecognised ID becomes HUMAN, so the fallback chain is
     * skipped for it.
     */
    private static ClassificationResult classifyByCurrentFaction(Player player, String currentFactionId) {
        if (currentFactionId == null) {
            return null;
        }

        if (VAMPIRISM_VAMPIRE_FACTION_ID.equals(currentFactionId)) {
            return new ClassificationResult(PlayerFaction.VAMPIRE, false, "CURRENT_FACTION");
        }

        if (VAMPIRISM_HUNTER_FACTION_ID.equals(currentFactionId)) {
            return new ClassificationResult(PlayerFaction.HUNTER, false, "CURRENT_FACTION");
        }

        // For the werewolf faction, the Werewolves form lookup decides between the transformed and
        // untransformed values.
        if (WEREWOLVES_FACTION_ID.equals(currentFactionId)) {
            boolean transformed = isTransformedWerewolf(player);
            return new ClassificationResult(
                    transformed ? PlayerFaction.TRANSFORMED_WEREWOLF : PlayerFaction.WEREWOLF,
                    true,
                    transformed,
                    "CURRENT_FACTION_PLUS_WEREWOLF_FORM"
            );
        }

        return new ClassificationResult(PlayerFaction.HUMAN, false, "CURRENT_FACTION_UNKNOWN");
    }

    /**
     * Fallback order: Vampirism helper checks, then vampire or hunter level above zero, then
     * Werewolves. The form check runs before the plain werewolf check, so a transformed werewolf
     * is reported as transformed.
     */
    private static ClassificationResult fallbackClassifyPlayer(Player player) {
        if (safeIsVampireHelper(player)) {
            return new ClassificationResult(PlayerFaction.VAMPIRE, false, "FALLBACK_HELPER");
        }

        if (safeIsHunterHelper(player)) {
            return new ClassificationResult(PlayerFaction.HUNTER, false, "FALLBACK_HELPER");
        }

        if (safeHasVampireLevel(player)) {
            return new ClassificationResult(PlayerFaction.VAMPIRE, false, "FALLBACK_ACTIVE_CAPABILITY");
        }

        if (safeHasHunterLevel(player)) {
            return new ClassificationResult(PlayerFaction.HUNTER, false, "FALLBACK_ACTIVE_CAPABILITY");
        }

        boolean transformed = isTransformedWerewolf(player);
        if (transformed || isWerewolf(player)) {
            return new ClassificationResult(
                    transformed ? PlayerFaction.TRANSFORMED_WEREWOLF : PlayerFaction.WEREWOLF,
                    true,
                    transformed,
                    transformed ? "FALLBACK_WEREWOLF_FORM" : "FALLBACK_WEREWOLF_HELPER"
            );
        }

        return new ClassificationResult(PlayerFaction.HUMAN, false, "NO_CURRENT_FACTION");
    }

    /**
     * Errors are caught here so the fallback chain can go on to its next check.
     */
    private static boolean safeIsVampireHelper(LivingEntity entity) {
        try {
            return Helper.isVampire(entity);
        } catch (RuntimeException | LinkageError exception) {
            McaVampirismCompat.debugLog(
                    "[FACTION] Helper.isVampire failed safely entity={} error={}",
                    entity == null ? "null" : entity.getType().toString(),
                    exception.toString()
            );
            return false;
        }
    }

    private static boolean safeIsHunterHelper(LivingEntity entity) {
        try {
            return Helper.isHunter(entity);
        } catch (RuntimeException | LinkageError exception) {
            McaVampirismCompat.debugLog(
                    "[FACTION] Helper.isHunter failed safely entity={} error={}",
                    entity == null ? "null" : entity.getType().toString(),
                    exception.toString()
            );
            return false;
        }
    }

    /**
     * True only when the vampire capability is present with a level above zero; a missing
     * capability gives false.
     */
    private static boolean safeHasVampireLevel(Player player) {
        try {
            return VampirismAPI.getVampirePlayer(player)
                    .map(vampire -> vampire.getLevel() > 0)
                    .orElse(false);
        } catch (RuntimeException | LinkageError exception) {
            McaVampirismCompat.debugLog(
                    "[FACTION] vampire capability failed safely player={} error={}",
                    player.getName().getString(),
                    exception.toString()
            );
            return false;
        }
    }

    private static boolean safeHasHunterLevel(Player player) {
        try {
            return VampirismAPI.getHunterPlayer(player)
                    .map(hunter -> hunter.getLevel() > 0)
                    .orElse(false);
        } catch (RuntimeException | LinkageError exception) {
            McaVampirismCompat.debugLog(
                    "[FACTION] hunter capability failed safely player={} error={}",
                    player.getName().getString(),
                    exception.toString()
            );
            return false;
        }
    }

    /**
     * Uses the faction ID as a string and falls back to toString if getID throws.
     */
    private static String describeFaction(IFaction<?> faction) {
        if (faction == null) {
            return "none";
        }

        try {
            return String.valueOf(faction.getID());
        } catch (RuntimeException ignored) {
            return faction.toString();
        }
    }

    /**
     * The werewolf flag covers both werewolf values; transformedWerewolf is set only for a
     * transformed form.
     */
    private record ClassificationResult(
            PlayerFaction faction,
            boolean werewolf,
            boolean transformedWerewolf,
            String source
    ) {
        /**
         * Derives the werewolf flag from the faction: TRANSFORMED_WEREWOLF or WEREWOLF gives true,
         * and any other faction gives false.
         */
        private ClassificationResult(PlayerFaction faction, boolean transformedWerewolf, String source) {
            this(faction, faction == PlayerFaction.WEREWOLF || faction == PlayerFaction.TRANSFORMED_WEREWOLF, transformedWerewolf, source);
        }
    }
}
