/*
 * Decides whether a player of the Bloodlines bloodknight bloodline may feed on a vampire target,
 * reaching Bloodlines and Vampirism internals only by reflection on class names. canFeedVampire
 * reads the player's bloodline id and rank, whether the feigned mercy skill is enabled, and two
 * config health limits. It then passes these plain values to isEligibleBloodknightState. The
 * reflective handles are resolved once and cached in a volatile field; any reflection failure
 * yields false and is logged a single time.
 */
package com.valdalix.mca_vampirism_compat.service;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;

import de.teamlapen.vampirism.api.VampirismAPI;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModList;

public final class BloodlinesBloodknightBridge {
    private static final String BLOODLINES_MOD_ID = "bloodlines";
    private static final ResourceLocation BLOODKNIGHT_ID =
            ResourceLocation.fromNamespaceAndPath("bloodlines", "bloodknight");
    private static final String MANAGER_CLASS =
            "com.thedrofdoctoring.bloodlines.capabilities.bloodlines.BloodlineManager";
    private static final String SKILLS_CLASS = "com.thedrofdoctoring.bloodlines.skills.BloodlineSkills";
    private static final String VAMPIRE_PLAYER_CLASS = "de.teamlapen.vampirism.entity.player.vampire.VampirePlayer";
    private static final String VAMPIRISM_SKILL_CLASS = "de.teamlapen.vampirism.api.entity.player.skills.ISkill";
    private static final String COMMON_CONFIG_CLASS = "com.thedrofdoctoring.bloodlines.config.CommonConfig";

    /**
     * This stays null until handles() fully succeeds; a failed resolution leaves it null, so the
     * next call retries the lookup.
     */
    private static volatile Handles resolvedHandles;
    /**
     * This is set once the first failure is logged, and later failures are not logged again.
     */
    private static volatile boolean resolutionFailureLogged;

    private BloodlinesBloodknightBridge() {
    }

    public static boolean canFeedVampire(final LivingEntity source, final LivingEntity target) {
        // Non-player sources, null targets and a missing Bloodlines mod all return false before
        // any reflection runs.
        if (!(source instanceof Player player) || target == null || !isBloodlinesLoaded()) {
            return false;
        }

        try {
            Handles handles = handles();
            // get(Player) is a static method on the manager class, so the receiver passed is null.
            Object manager = handles.getManager.invoke(null, player);
            Object bloodlineId = handles.getBloodlineId.invoke(manager);
            // invoke returns the rank boxed, and casting to Number unwraps it whatever its numeric
            // wrapper type.
            int rank = ((Number) handles.getRank.invoke(manager)).intValue();
            boolean feignedMercy = hasFeignedMercy(handles, player);
            // Both limits are static config fields read through configGet; a non-numeric value
            // becomes NaN, which isEligibleBloodknightState rejects.
            double normalLimit = readDouble(handles, handles.normalHealthLimit.get(null));
            double mercyLimit = readDouble(handles, handles.feignedMercyHealthLimit.get(null));
            return isEligibleBloodknightState(
                    bloodlineId == null ? null : bloodlineId.toString(),
                    rank,
                    feignedMercy,
                    target.getHealth(),
                    target.getMaxHealth(),
                    normalLimit,
                    mercyLimit
            );
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            logResolutionFailure(exception);
            return false;
        }
    }

    /**
     * This is a pure check on plain values. For example, with id bloodlines:bloodknight, rank 2,
     * no feigned mercy, health 6 of 20 and a normal limit of 0.4, the ratio 6/20 = 0.3 is at most
     * 0.4, so it returns true. At health 10 the ratio 0.5 fails.
     */
    static boolean isEligibleBloodknightState(
            final String bloodlineId,
            final int rank,
            final boolean feignedMercy,
            final double currentHealth,
            final double maxHealth,
            final double normalHealthLimit,
            final double feignedMercyHealthLimit
    ) {
        // The check requires the exact bloodknight id and a positive rank; a non-positive max
        // health is rejected because the ratio below would be undefined.
        if (!BLOODKNIGHT_ID.toString().equals(bloodlineId) || rank <= 0 || maxHealth <= 0.0D) {
            return false;
        }

        // When feigned mercy is enabled, the second limit replaces the normal one.
        double configuredLimit = feignedMercy ? feignedMercyHealthLimit : normalHealthLimit;
        if (!Double.isFinite(configuredLimit) || !Double.isFinite(currentHealth)) {
            return false;
        }

        // The limit is a fraction of max health clamped to 0..1; for example, a configured 1.5
        // acts as 1.0 and allows feeding at any health up to full.
        double limit = Math.clamp(configuredLimit, 0.0D, 1.0D);
        return currentHealth / maxHealth <= limit;
    }

    private static boolean hasFeignedMercy(final Handles handles, final Player player)
            throws ReflectiveOperationException {
        // A player with no vampire data cannot have the skill enabled.
        Object vampirePlayer = VampirismAPI.getVampirePlayer(player).orElse(null);
        if (vampirePlayer == null) {
            return false;
        }

        Object skillHandler = handles.getVampireSkillHandler.invoke(vampirePlayer);
        // The static skill field holds a deferred holder, which deferredGet unwraps to the skill
        // object passed to isSkillEnabled.
        Object deferredSkill = handles.feignedMercySkill.get(null);
        Object skill = handles.deferredGet.invoke(deferredSkill);
        // Boolean.TRUE.equals treats a null or non-boolean result as not enabled.
        return Boolean.TRUE.equals(handles.isSkillEnabled.invoke(skillHandler, skill));
    }

    private static double readDouble(final Handles handles, final Object configValue)
            throws ReflectiveOperationException {
        Object value = handles.configGet.invoke(configValue);
        return value instanceof Number number ? number.doubleValue() : Double.NaN;
    }

    private static Handles handles() throws ReflectiveOperationException {
        Handles cached = resolvedHandles;
        if (cached != null) {
            return cached;
        }

        // This is double-checked locking: the unsynchronized read above serves the common path,
        // and the lock lets only one thread resolve. resolvedHandles is written once, after every
        // lookup succeeds, and volatile makes the complete record visible to other threads.
        synchronized (BloodlinesBloodknightBridge.class) {
            if (resolvedHandles == null) {
                ClassLoader loader = BloodlinesBloodknightBridge.class.getClassLoader();
                Class<?> managerClass = Class.forName(MANAGER_CLASS, true, loader);
                Class<?> skillsClass = Class.forName(SKILLS_CLASS, true, loader);
                Class<?> vampirePlayerClass = Class.forName(VAMPIRE_PLAYER_CLASS, true, loader);
                Class<?> vampirismSkillClass = Class.forName(VAMPIRISM_SKILL_CLASS, true, loader);
                Class<?> configClass = Class.forName(COMMON_CONFIG_CLASS, true, loader);

                Method getManager = managerClass.getMethod("get", Player.class);
                Method getBloodlineId = managerClass.getMethod("getBloodlineId");
                Method getRank = managerClass.getMethod("getRank");
                Method getVampireSkillHandler = vampirePlayerClass.getMethod("getSkillHandler");
                // The skill handler's class comes from getSkillHandler's declared return type, so
                // no class name is needed for it.
                Method isSkillEnabled = getVampireSkillHandler.getReturnType()
                        .getMethod("isSkillEnabled", vampirismSkillClass);
                Field feignedMercySkill = skillsClass.getField("BLOODKNIGHT_FEIGNED_MERCY");
                Method deferredGet = feignedMercySkill.getType().getMethod("get");
                Field normalHealthLimit = configClass.getField("bloodknightVampireMinHealthFeedingPercentage");
                Field feignedMercyHealthLimit = configClass.getField("bloodknightFeignedVampireMaxHealthFeedingAmount");
                // configGet is taken from the normal limit field's type and reused for the feigned
                // mercy field, so both fields must share that config value type.
                Method configGet = normalHealthLimit.getType().getMethod("get");
                resolvedHandles = new Handles(
                        getManager,
                        getBloodlineId,
                        getRank,
                        getVampireSkillHandler,
                        isSkillEnabled,
                        feignedMercySkill,
                        deferredGet,
                        normalHealthLimit,
                        feignedMercyHealthLimit,
                        configGet
                );
            }
            return resolvedHandles;
        }
    }

    /**
     * Runtime and linkage errors are caught so that a mod loader that is unavailable reads as
     * Bloodlines not being loaded.
     */
    private static boolean isBloodlinesLoaded() {
        try {
            ModList modList = ModList.get();
            return modList != null && modList.isLoaded(BLOODLINES_MOD_ID);
        } catch (RuntimeException | LinkageError exception) {
            return false;
        }
    }

    private static void logResolutionFailure(final Throwable exception) {
        if (!resolutionFailureLogged) {
            resolutionFailureLogged = true;
            McaVampirismCompat.debugLog(
                    "[BLOODLINES] Bloodknight bridge unavailable; MCA vampire feeding stays protected: {}",
                    exception.toString()
            );
        }
    }

    /**
     * The record bundles every reflective member so the cache is published in one volatile write.
     */
    private record Handles(
            Method getManager,
            Method getBloodlineId,
            Method getRank,
            Method getVampireSkillHandler,
            Method isSkillEnabled,
            Field feignedMercySkill,
            Method deferredGet,
            Field normalHealthLimit,
            Field feignedMercyHealthLimit,
            Method configGet
    ) {
    }
}
