/*
 * Runs the cure rituals for converted vampire and werewolf MCA villagers, and milk treatment for a
 * villager who is infected but not yet turned. Interaction, gift and tick entry points forward to
 * McaCureInteractionService and McaCureLifecycleService. A held item is sent to a handler that
 * records a timed ingredient (weakness, golden apple or garlic injection) in the villager's
 * VampiricVillagerState capability. Once weakness, apple and garlic are all present within their
 * expiry window, tryStartCure starts a timed cure. Completion strips effects, traits, appearance
 * and attributes, notifies the initiator, then re-checks the villager and redoes cleanup once if
 * anything remains.
 */
package com.valdalix.mca_vampirism_compat.service;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.VampiricVillagerState;
import com.valdalix.mca_vampirism_compat.advancement.McaAdvancementService;
import com.valdalix.mca_vampirism_compat.advancement.McaCompatAdvancements;
import com.valdalix.mca_vampirism_compat.appearance.McaVampireAppearanceHandler;
import com.valdalix.mca_vampirism_compat.attribute.McaSpecialVillagerAttributeService;
import com.valdalix.mca_vampirism_compat.attribute.McaVampireAttributeHandler;
import com.valdalix.mca_vampirism_compat.capability.ModCapabilities;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.mission.OccultVillageMissionService;
import com.valdalix.mca_vampirism_compat.social.McaFactionContextualDialogueService;
import com.valdalix.mca_vampirism_compat.social.McaSocialActionType;
import com.valdalix.mca_vampirism_compat.trade.McaVampireSpecialTradeService;
import com.valdalix.mca_vampirism_compat.trait.McaTraitBridge;
import com.valdalix.mca_vampirism_compat.util.VampirismEffectCompat;
import com.valdalix.mca_vampirism_compat.visual.McaWerewolfVisualData;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.StreamSupport;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public final class McaVampireCureService {
    private static final ResourceLocation GARLIC_INJECTION_ID = ResourceLocation.fromNamespaceAndPath("vampirism", "injection_garlic");
    private static final String WEAKNESS_ITEM = "minecraft:potion";
    private static final String GOLDEN_APPLE_ITEM = "minecraft:golden_apple";
    private static final String GARLIC_INJECTION_ITEM = "vampirism:injection_garlic";

    private McaVampireCureService() {
    }

    public static boolean handleEntityInteract(PlayerInteractEvent.EntityInteract event) {
        return McaCureInteractionService.handleEntityInteract(event);
    }

    public static InteractionResult handleDirectInteraction(Player player, VillagerEntityMCA villager, InteractionHand hand) {
        return McaCureInteractionService.handleDirectInteraction(player, villager, hand);
    }

    public static boolean handleGiftCommand(ServerPlayer player, VillagerEntityMCA villager) {
        return McaCureInteractionService.handleGiftCommand(player, villager);
    }

    /**
     * Accepts any entity so callers holding a plain Entity can ask; anything that is not an MCA
     * villager is never curing.
     */
    public static boolean isCuring(Entity entity) {
        return entity instanceof VillagerEntityMCA villager && isCuring(villager);
    }

    public static boolean isCuring(VillagerEntityMCA villager) {
        return McaSpecialVillagerClassifier.isCuring(villager);
    }

    public static boolean isCuringVampire(VillagerEntityMCA villager) {
        return McaSpecialVillagerClassifier.classifyCure(villager) == McaSpecialVillagerType.CURING_VAMPIRE;
    }

    public static boolean isCuringWerewolf(VillagerEntityMCA villager) {
        return McaSpecialVillagerClassifier.classifyCure(villager) == McaSpecialVillagerType.CURING_WEREWOLF;
    }

    /**
     * Because && binds tighter than ||, each cure kind is gated only by its own setting, so a
     * curing werewolf is blocked even when the vampire trade setting is off.
     */
    public static boolean shouldBlockTrade(VillagerEntityMCA villager) {
        return McaVampirismCompatConfig.vampireCureVillagerCannotTrade() && isCuringVampire(villager)
                || McaVampirismCompatConfig.werewolfCureVillagerCannotTrade() && isCuringWerewolf(villager);
    }

    /**
     * Any cure, vampire or werewolf, blocks only strong positive actions; a null action type is
     * never blocked.
     */
    public static boolean shouldBlockSocialAction(VillagerEntityMCA villager, McaSocialActionType actionType) {
        return isCuring(villager) && actionType != null && actionType.isStrongPositiveAction();
    }

    /**
     * Checks the attacker, not the target: a curing villager's attack is blocked only when the
     * setting for its own cure kind is on.
     */
    public static boolean shouldBlockCuringAttack(Entity source) {
        return source instanceof VillagerEntityMCA villager
                && (McaVampirismCompatConfig.vampireCureVillagerCannotAttack() && isCuringVampire(villager)
                || McaVampirismCompatConfig.werewolfCureVillagerCannotAttack() && isCuringWerewolf(villager));
    }

    public static void processCureTick(VillagerEntityMCA villager) {
        McaCureLifecycleService.processCureTick(villager);
    }

    /**
     * Cancels only a vampire cure; a villager with no capability or no vampire cure running is
     * left as is, and no message goes to any player.
     */
    public static void cancelCure(VillagerEntityMCA villager, String reason) {
        ModCapabilities.get(villager).ifPresent(state -> {
            if (!state.isCuringVampire()) {
                return;
            }
            state.cancelVampireCure();
            McaVampirismCompat.debugLog("[CURE] vampire cure canceled villager={} reason={}", villager.getUUID(), reason);
        });
    }

    public static void cancelWerewolfCure(VillagerEntityMCA villager, String reason) {
        ModCapabilities.get(villager).ifPresent(state -> {
            if (!state.isCuringWerewolf()) {
                return;
            }
            state.cancelWerewolfCure();
            McaVampirismCompat.debugLog("[CURE] werewolf cure canceled villager={} reason={}", villager.getUUID(), reason);
        });
    }

    /**
     * Starts a vampire cure with no player initiator and no ingredients, for villages captured by
     * hunters. It returns false on the client, for non-vampires or when the capability is missing.
     * It returns true when a cure is already running, so repeated capture events don't restart the
     * timer.
     */
    public static boolean startVillageCaptureCure(VillagerEntityMCA villager) {
        if (villager == null || villager.level().isClientSide || !McaVampireStateService.isVampire(villager)) {
            return false;
        }
        return ModCapabilities.get(villager).map(state -> {
            if (state.isCuringVampire()) {
                return true;
            }
            long gameTime = villager.level().getGameTime();
            // The finish tick is derived from the current game time plus the configured duration;
            // for example, at game time 1000 with a duration of 2400 the cure would end at tick
            // 3400.
            state.startVampireCure(gameTime, McaVampirismCompatConfig.vampireCureDurationTicks(), null);
            neutralizeCombat(villager);
            McaVampirismCompat.debugLog("[CURE] vampire cure started villager={} finishTick={} reason=HUNTER_VILLAGE_CAPTURE",
                    villager.getUUID(), state.getCureFinishTick());
            return true;
        }).orElse(false);
    }

    /**
     * The single-argument form always completes a vampire cure.
     */
    public static void completeCure(VillagerEntityMCA villager) {
        completeCure(villager, CureType.VAMPIRE);
    }

    /**
     * Client calls and NONE are ignored so that all cleanup runs on the server only.
     */
    public static void completeCure(VillagerEntityMCA villager, CureType type) {
        if (villager == null || villager.level().isClientSide || type == null || type == CureType.NONE) {
            return;
        }
        completeCureInternal(villager, type);
    }

    /**
     * Tells whether a cure of this kind finished within the last configured number of ticks. The
     * type name is used as the key, which matches the name cleanup stores through
     * markCureCompleted.
     */
    public static boolean isInPostCureGracePeriod(VillagerEntityMCA villager, CureType type) {
        if (villager == null || villager.level().isClientSide || type == null || type == CureType.NONE) {
            return false;
        }
        long gameTime = villager.level().getGameTime();
        int windowTicks = McaVampirismCompatConfig.postCureResyncBlockTicks();
        return ModCapabilities.get(villager)
                .map(state -> state.wasCureRecentlyCompleted(gameTime, type.name(), windowTicks))
                .orElse(false);
    }

    /**
     * Returns true when the held item was handled, including refusals that only show a message.
     * Milk is checked before the ritual gate because milk targets villagers who are not yet
     * converted, and for them curableType is NONE, so canUseCureRitual would reject them.
     */
    static boolean handleHeldCureItem(Player player, VillagerEntityMCA villager, InteractionHand hand, ItemStack stack) {
        if (stack.is(Items.MILK_BUCKET)) {
            return handleMilk(player, villager, hand, stack);
        }
        if (!canUseCureRitual(villager)) {
            return false;
        }
        if (isWeaknessPotion(stack)) {
            return handleWeaknessPotion(player, villager, hand, stack);
        }
        if (stack.is(Items.GOLDEN_APPLE)) {
            return handleCureIngredient(player, villager, hand, stack, CureIngredient.GOLDEN_APPLE);
        }
        if (isGarlicInjection(stack)) {
            return handleCureIngredient(player, villager, hand, stack, CureIngredient.GARLIC_INJECTION);
        }
        return false;
    }

    /**
     * Returning false lets the normal interaction continue; returning true means the milk was
     * handled, even when only a refusal message was shown.
     */
    private static boolean handleMilk(Player player, VillagerEntityMCA villager, InteractionHand hand, ItemStack stack) {
        if (!McaVampirismCompatConfig.allowMilkToTreatMcaVillagerSanguinare()) {
            return false;
        }
        if (McaVampireStateService.isVampire(villager)) {
            // A converted vampire under this setting gets a message saying milk is not enough, and
            // the interaction is consumed; otherwise milk is simply not handled here.
            if (McaVampirismCompatConfig.milkTreatmentOnlyBeforeConversion()) {
                player.displayClientMessage(Component.translatable("mca_vamp_compat.cure.milk_not_enough"), true);
                return true;
            }
            return false;
        }
        if (!isInfectedBeforeConversion(villager)) {
            return false;
        }

        // Removal is attempted even if the villager only carries the pending infection flag; the
        // result is kept for the debug log.
        boolean removedSanguinare = villager.removeEffect(VampirismEffectCompat.sanguinare());
        if (McaVampirismCompatConfig.milkTreatmentRemovesNegativeEffects()) {
            removeNegativeEffects(villager);
        }
        ModCapabilities.get(villager).ifPresent(VampiricVillagerState::clearPendingInfection);

        if (player instanceof ServerPlayer serverPlayer) {
            McaAdvancementService.award(serverPlayer, McaCompatAdvancements.EARLY_INFECTION_TREATMENT);
            OccultVillageMissionService.onMilkTreatment(serverPlayer, villager);
        }

        if (McaVampirismCompatConfig.milkTreatmentConsumesMilk()) {
            // With bucket return on, a one-bucket stack turns into an empty bucket in the hand;
            // otherwise the bucket simply disappears.
            ItemStack returned = McaVampirismCompatConfig.milkTreatmentReturnsBucket() ? new ItemStack(Items.BUCKET) : ItemStack.EMPTY;
            consumeOne(player, hand, stack, returned);
        }
        player.displayClientMessage(Component.translatable("mca_vamp_compat.cure.infection_treated", villager.getName().getString()), true);
        McaVampirismCompat.debugLog("[CURE] infection treated villager={} item=minecraft:milk_bucket removedSanguinare={}", villager.getUUID(), removedSanguinare);
        return true;
    }

    /**
     * Mirrors the gate in handleMilk without side effects, so other code can test whether milk
     * would work before it is used.
     */
    public static boolean canTreatInitialInfection(VillagerEntityMCA villager) {
        return villager != null
                && McaVampirismCompatConfig.allowMilkToTreatMcaVillagerSanguinare()
                && !McaVampireStateService.isVampire(villager)
                && isInfectedBeforeConversion(villager);
    }

    /**
     * Records weakness as one of the three ingredients. A potion whose weakness is too short is
     * refused with a message but still counts as handled, so it is not consumed or drunk.
     */
    private static boolean handleWeaknessPotion(Player player, VillagerEntityMCA villager, InteractionHand hand, ItemStack stack) {
        CureType type = curableType(villager);
        if (type == CureType.NONE) {
            return false;
        }
        // During a running cure every ingredient is refused, so no progress is recorded against a
        // cure that has already started.
        if (isCuring(villager)) {
            logAlreadyCuring(villager, type);
            player.displayClientMessage(Component.translatable(cureInProgressMessage(villager)), true);
            return true;
        }
        Optional<MobEffectInstance> weakness = weaknessFromPotion(stack);
        if (weakness.isEmpty()) {
            return false;
        }
        if (!isWeaknessDurationAccepted(villager, weakness.get().getDuration())) {
            player.displayClientMessage(Component.translatable("mca_vamp_compat.cure.weakness_required"), true);
            return true;
        }
        // A fresh copy of the potion's weakness instance is applied with the player as its source;
        // the stored progress mark, not the effect, is what keeps the ingredient counted after the
        // effect wears off.
        villager.addEffect(new MobEffectInstance(weakness.get()), player);
        long gameTime = villager.level().getGameTime();
        // Marks expire after the configured progress ticks, so all three ingredients must be given
        // within that window, in any order.
        ModCapabilities.get(villager).ifPresent(state -> state.markCureWeakness(
                gameTime,
                cureIngredientProgressTicks(villager),
                player.getUUID(),
                type == CureType.WEREWOLF
        ));
        // Only a drinkable potion leaves a glass bottle; splash and lingering potions are consumed
        // with nothing returned.
        consumeOne(player, hand, stack, stack.is(Items.POTION) ? new ItemStack(Items.GLASS_BOTTLE) : ItemStack.EMPTY);
        logIngredientProgress(villager, type, CureIngredient.WEAKNESS);
        tryStartCure(player, villager);
        return true;
    }

    /**
     * Handles the golden apple and the garlic injection. An ingredient that is already recorded
     * and not expired is not consumed again, but the call still returns true, logs progress and
     * retries the start.
     */
    private static boolean handleCureIngredient(Player player, VillagerEntityMCA villager, InteractionHand hand, ItemStack stack, CureIngredient ingredient) {
        CureType type = curableType(villager);
        if (type == CureType.NONE) {
            return false;
        }
        if (isCuring(villager)) {
            logAlreadyCuring(villager, type);
            player.displayClientMessage(Component.translatable(cureInProgressMessage(villager)), true);
            return true;
        }
        boolean consumed = ModCapabilities.get(villager).map(state -> {
            long gameTime = villager.level().getGameTime();
            long progressTicks = cureIngredientProgressTicks(villager);
            boolean werewolf = type == CureType.WEREWOLF;
            // The lambda returns whether a new mark was written, which decides below whether the
            // item is taken from the player.
            if (ingredient == CureIngredient.GOLDEN_APPLE) {
                if (state.hasCureGoldenApple(gameTime, werewolf)) {
                    return false;
                }
                state.markCureGoldenApple(gameTime, progressTicks, player.getUUID(), werewolf);
                return true;
            }
            if (state.hasCureGarlicInjection(gameTime, werewolf)) {
                return false;
            }
            state.markCureGarlicInjection(gameTime, progressTicks, player.getUUID(), werewolf);
            return true;
        }).orElse(false);
        if (consumed) {
            consumeOne(player, hand, stack, ItemStack.EMPTY);
            // The garlic injection costs 10 hearts of relationship with the giving player, and
            // only when it was actually consumed by a server player.
            if (ingredient == CureIngredient.GARLIC_INJECTION && player instanceof ServerPlayer serverPlayer) {
                villager.getVillagerBrain().rewardHearts(serverPlayer, -10);
                player.displayClientMessage(Component.translatable("mca_vamp_compat.cure.garlic_relation_loss", 10), true);
            }
        }
        logIngredientProgress(villager, type, ingredient);
        tryStartCure(player, villager);
        return true;
    }

    /**
     * Starts the cure only when all three ingredients are present at the current game time. The
     * curable type is re-read here because it decides which timer, message and dialogue are used.
     * It returns true when a cure was started or is already running.
     */
    private static boolean tryStartCure(Player player, VillagerEntityMCA villager) {
        CureType type = curableType(villager);
        if (type == CureType.NONE) {
            return false;
        }
        long gameTime = villager.level().getGameTime();
        return ModCapabilities.get(villager).map(state -> {
            if (state.isCuringVampire() || state.isCuringWerewolf()) {
                logAlreadyCuring(villager, type);
                return true;
            }
            if (!hasAllCureIngredients(villager, state, gameTime, type)) {
                List<String> missing = missingIngredients(villager, state, gameTime, type);
                logWaitingMissing(villager, type, missing);
                McaVampirismCompat.debugLog("[CURE] start denied type={} reason=MISSING_INGREDIENTS missing={} villager={}",
                        type, missing, villager.getUUID());
                return false;
            }
            logAllIngredientsCollected(villager, type);
            if (type == CureType.WEREWOLF) {
                // The giving player becomes the initiator, who later gets the completion
                // advancement and message.
                state.startWerewolfCure(gameTime, McaVampirismCompatConfig.werewolfCureDurationTicks(), player.getUUID());
            } else {
                state.startVampireCure(gameTime, McaVampirismCompatConfig.vampireCureDurationTicks(), player.getUUID());
            }
            // Called after the cure starts so the isCuring checks inside neutralizeCombat already
            // see the running cure.
            neutralizeCombat(villager);
            player.displayClientMessage(Component.translatable(type == CureType.WEREWOLF
                    ? "mca_vamp_compat.cure.werewolf.started"
                    : "mca_vamp_compat.cure.started", villager.getName().getString()), true);
            if (player instanceof ServerPlayer serverPlayer) {
                McaFactionContextualDialogueService.onCureStarted(serverPlayer, villager, type == CureType.WEREWOLF);
            }
            McaVampirismCompat.debugLog("[CURE] started villager={} type={} finishTick={}",
                    villager.getUUID(), type, type == CureType.WEREWOLF ? state.getWerewolfCureFinishTick() : state.getCureFinishTick());
            return true;
        }).orElse(false);
    }

    /**
     * Performs the full cure in a fixed order. The initiator and the visual flag are read before
     * cleanup, so the award, notification and log use values from before state is cleared. Combat
     * is stopped, then speed, hunter trait and state normalization are re-applied to the cleaned
     * villager, and only then does validation run.
     */
    private static void completeCureInternal(VillagerEntityMCA villager, CureType type) {
        Optional<UUID> initiator = cureInitiator(villager, type);
        if (villager.level() instanceof ServerLevel level) {
            // awardOrQueue takes a UUID, so an initiator who is offline can still receive the
            // advancement through the queue.
            initiator.ifPresent(playerId -> McaAdvancementService.awardOrQueue(level.getServer(), playerId, McaCompatAdvancements.COMPLETE_CURE));
        }
        boolean hadVisual = hadCureVisual(villager, type);
        McaVampirismCompat.debugLog("[CURE] completing type={} villager={}", type, villager.getUUID());
        if (type == CureType.WEREWOLF) {
            cleanupWerewolfCureState(villager);
        } else {
            cleanupVampireCureState(villager);
        }
        forceStopCombat(villager);
        McaSpecialVillagerAttributeService.applyMovementSpeedForState(villager);
        McaVillageFactionControlService.syncHunterTraitFromVillageControl(villager);
        McaSpecialStateNormalizer.normalize(villager);
        if (type == CureType.WEREWOLF) {
            notifyWerewolfCureCompleted(villager, initiator);
        } else {
            notifyCureCompleted(villager, initiator);
        }
        // Validation runs with retry on, allowing exactly one repeat of the cleanup.
        postCureValidation(villager, type, true);
        McaVampirismCompat.debugLog("[CURE] completed type={} villager={} removedTrait={} removedVisual={}",
                type, villager.getUUID(),
                type == CureType.WEREWOLF ? !McaTraitBridge.hasWerewolfTrait(villager) : !McaTraitBridge.hasVampireTrait(villager),
                hadVisual && !hasCureVisual(villager, type));
    }

    /**
     * The capability getters already return an Optional, so a missing capability collapses to an
     * empty Optional rather than a nested one.
     */
    private static Optional<UUID> cureInitiator(VillagerEntityMCA villager, CureType type) {
        return ModCapabilities.get(villager).map(state -> type == CureType.WEREWOLF
                ? state.getWerewolfCureInitiatorUuid()
                : state.getCureInitiatorUuid()).orElse(Optional.empty());
    }

    /**
     * For vampires a saved original appearance also counts as a visual, so the removedVisual log
     * is true only if some visual existed before and no vampire appearance remains afterwards.
     */
    private static boolean hadCureVisual(VillagerEntityMCA villager, CureType type) {
        return ModCapabilities.get(villager).map(state -> type == CureType.WEREWOLF
                ? state.isWerewolfAppearanceApplied() || state.isWerewolfPartialForm()
                : state.isOriginalAppearanceSaved() || state.isVampireAppearanceApplied()).orElse(false);
    }

    private static boolean hasCureVisual(VillagerEntityMCA villager, CureType type) {
        return ModCapabilities.get(villager).map(state -> type == CureType.WEREWOLF
                ? state.isWerewolfAppearanceApplied() || state.isWerewolfPartialForm()
                : state.isVampireAppearanceApplied()).orElse(false);
    }

    /**
     * Vampire cleanup covers effects, special trades, capability flags, trait, appearance and
     * attributes. The completion timestamp written here is what isInPostCureGracePeriod reads.
     */
    private static void cleanupVampireCureState(VillagerEntityMCA villager) {
        villager.removeEffect(VampirismEffectCompat.sanguinare());
        villager.removeEffect(MobEffects.WEAKNESS);
        McaVampireSpecialTradeService.removeForNoLongerVampire(villager);
        ModCapabilities.get(villager).ifPresent(state -> {
            state.clearVampirismAfterCure();
            state.markCureCompleted(villager.level().getGameTime(), CureType.VAMPIRE.name());
        });
        McaTraitBridge.removeVampireTrait(villager);
        McaVampireAppearanceHandler.restoreOriginalAppearance(villager);
        McaVampireAttributeHandler.removeVampireAttributes(villager);
    }

    /**
     * Werewolf cleanup mirrors the vampire path, but removes Lupus Sanguinem instead of sanguinare
     * and syncs werewolf visual data to clients.
     */
    private static void cleanupWerewolfCureState(VillagerEntityMCA villager) {
        McaWerewolfConversionService.removeLupusSanguinem(villager);
        villager.removeEffect(MobEffects.WEAKNESS);
        ModCapabilities.get(villager).ifPresent(state -> {
            state.clearWerewolfAfterCure();
            state.markCureCompleted(villager.level().getGameTime(), CureType.WEREWOLF.name());
        });
        McaTraitBridge.removeWerewolfTrait(villager);
        McaWerewolfAppearanceService.removeWerewolfAppearance(villager);
        McaWerewolfVisualData.sync(villager);
    }

    /**
     * If any leftover vampire or werewolf marker remains, the cleanup is run again once, and then
     * the check repeats with retry off. For example, a trait that survives the first pass triggers
     * one more cleanup; if it is still there after that, only a warning is logged and no further
     * attempt is made.
     */
    private static void postCureValidation(VillagerEntityMCA villager, CureType type, boolean retry) {
        boolean failed = type == CureType.WEREWOLF ? postWerewolfCureFailed(villager) : postVampireCureFailed(villager);
        McaSpecialVillagerType classifier = McaSpecialVillagerClassifier.classify(villager);
        McaVampirismCompat.debugLog("[CURE] post-check type={} villager={} failed={} classifier={}",
                type, villager.getUUID(), failed, classifier);
        if (!failed) {
            return;
        }
        McaVampirismCompat.LOGGER.warn("[CURE] post-check failed type={} villager={} retry={}", type, villager.getUUID(), retry);
        if (!retry) {
            return;
        }
        if (type == CureType.WEREWOLF) {
            cleanupWerewolfCureState(villager);
        } else {
            cleanupVampireCureState(villager);
        }
        forceStopCombat(villager);
        McaSpecialVillagerAttributeService.applyMovementSpeedForState(villager);
        postCureValidation(villager, type, false);
    }

    /**
     * A cure counts as failed if any marker survives: a raw capability flag, the active sanguinare
     * effect, the MCA trait, or the classifier still reporting a vampire. Without a capability
     * only the last three are checked.
     */
    private static boolean postVampireCureFailed(VillagerEntityMCA villager) {
        boolean rawStateFailed = ModCapabilities.get(villager)
                .map(state -> state.isConverted() || state.isInfected() || state.wasSanguinareActive() || state.isCuringVampire()
                        || state.isVampireAppearanceApplied())
                .orElse(false);
        return rawStateFailed
                || villager.hasEffect(VampirismEffectCompat.sanguinare())
                || McaTraitBridge.hasVampireTrait(villager)
                || McaSpecialVillagerClassifier.classify(villager) == McaSpecialVillagerType.VAMPIRE;
    }

    private static boolean postWerewolfCureFailed(VillagerEntityMCA villager) {
        boolean rawStateFailed = ModCapabilities.get(villager)
                .map(state -> state.isWerewolfConverted() || state.isWerewolfInfected() || state.isCuringWerewolf()
                        || state.isWerewolfAppearanceApplied() || state.isWerewolfPartialForm())
                .orElse(false);
        return rawStateFailed
                || McaWerewolfConversionService.isLupusSanguinemActive(villager)
                || McaTraitBridge.hasWerewolfTrait(villager)
                || McaSpecialVillagerClassifier.classify(villager) == McaSpecialVillagerType.WEREWOLF;
    }

    /**
     * Converted vampires are excluded, so this is true only for an active sanguinare effect or a
     * stored infection flag on a villager who has not turned.
     */
    private static boolean isInfectedBeforeConversion(VillagerEntityMCA villager) {
        if (McaVampireStateService.isVampire(villager)) {
            return false;
        }
        return villager.hasEffect(VampirismEffectCompat.sanguinare())
                || ModCapabilities.get(villager).map(VampiricVillagerState::isInfected).orElse(false);
    }

    private static boolean hasRequiredWeakness(VillagerEntityMCA villager) {
        CureType type = curableType(villager);
        if (type == CureType.NONE) {
            return false;
        }
        long gameTime = villager.level().getGameTime();
        return ModCapabilities.get(villager)
                .map(state -> state.hasCureWeakness(gameTime, type == CureType.WEREWOLF))
                .orElse(false) || hasActiveRequiredWeakness(villager, type);
    }

    /**
     * The vampire flag is checked first, so a villager flagged as both a converted vampire and a
     * werewolf is treated as a vampire; NONE means no ritual applies.
     */
    private static CureType curableType(VillagerEntityMCA villager) {
        if (villager == null) {
            return CureType.NONE;
        }
        return ModCapabilities.get(villager).map(state -> {
            if (state.isConverted()) {
                return CureType.VAMPIRE;
            }
            if (state.isWerewolfConverted()) {
                return CureType.WEREWOLF;
            }
            return CureType.NONE;
        }).orElse(CureType.NONE);
    }

    /**
     * All three ingredients are always checked here; weakness can also be satisfied by a currently
     * active weakness effect that is long enough, even without a recorded mark.
     */
    private static boolean hasAllCureIngredients(VillagerEntityMCA villager, VampiricVillagerState state, long gameTime, CureType type) {
        return hasCollectedWeakness(villager, state, gameTime, type)
                && state.hasCureGoldenApple(gameTime, type == CureType.WEREWOLF)
                && state.hasCureGarlicInjection(gameTime, type == CureType.WEREWOLF);
    }

    private static boolean hasCollectedWeakness(VillagerEntityMCA villager, VampiricVillagerState state, long gameTime, CureType type) {
        return state.hasCureWeakness(gameTime, type == CureType.WEREWOLF)
                || hasActiveRequiredWeakness(villager, type);
    }

    /**
     * Counts the collected ingredients from 0 to 3 for the progress logs; for example, an accepted
     * weakness plus an unexpired apple gives 2.
     */
    private static int cureProgress(VillagerEntityMCA villager, VampiricVillagerState state, long gameTime, CureType type) {
        int progress = 0;
        if (hasCollectedWeakness(villager, state, gameTime, type)) {
            progress++;
        }
        boolean werewolf = type == CureType.WEREWOLF;
        if (state.hasCureGoldenApple(gameTime, werewolf)) {
            progress++;
        }
        if (state.hasCureGarlicInjection(gameTime, werewolf)) {
            progress++;
        }
        return progress;
    }

    /**
     * Ingredient names are listed in a fixed order: weakness, golden apple, garlic injection.
     */
    private static List<String> missingIngredients(VillagerEntityMCA villager, VampiricVillagerState state, long gameTime, CureType type) {
        List<String> missing = new ArrayList<>();
        if (!hasCollectedWeakness(villager, state, gameTime, type)) {
            missing.add(CureIngredient.WEAKNESS.name());
        }
        boolean werewolf = type == CureType.WEREWOLF;
        if (!state.hasCureGoldenApple(gameTime, werewolf)) {
            missing.add(CureIngredient.GOLDEN_APPLE.name());
        }
        if (!state.hasCureGarlicInjection(gameTime, werewolf)) {
            missing.add(CureIngredient.GARLIC_INJECTION.name());
        }
        return missing;
    }

    private static boolean hasActiveRequiredWeakness(VillagerEntityMCA villager) {
        return hasActiveRequiredWeakness(villager, curableType(villager));
    }

    private static boolean hasActiveRequiredWeakness(VillagerEntityMCA villager, CureType type) {
        if (type == null || type == CureType.NONE) {
            return false;
        }
        var weakness = villager.getEffect(MobEffects.WEAKNESS);
        return weakness != null && isWeaknessDurationAccepted(type, weakness.getDuration());
    }

    private static boolean isWeaknessDurationAccepted(VillagerEntityMCA villager, int duration) {
        return isWeaknessDurationAccepted(curableType(villager), duration);
    }

    /**
     * A duration passes if the matching allow-any setting is on or it meets the configured
     * minimum. For example, with a required 1800 ticks, a 3600-tick weakness passes and a 900-tick
     * one fails; a NONE or null type always fails.
     */
    private static boolean isWeaknessDurationAccepted(CureType type, int duration) {
        if (type == null || type == CureType.NONE) {
            return false;
        }
        boolean werewolf = type == CureType.WEREWOLF;
        return (werewolf
                ? McaVampirismCompatConfig.werewolfCureAllowAnyWeaknessDuration()
                : McaVampirismCompatConfig.vampireCureAllowAnyWeaknessDuration())
                || duration >= (werewolf
                ? McaVampirismCompatConfig.werewolfCureRequiredWeaknessDurationTicks()
                : McaVampirismCompatConfig.vampireCureRequiredWeaknessDurationTicks());
    }

    /**
     * Each cure kind has its own enable switch, so turning off vampire cures leaves werewolf cures
     * available.
     */
    private static boolean canUseCureRitual(VillagerEntityMCA villager) {
        CureType type = curableType(villager);
        return (type == CureType.VAMPIRE && McaVampirismCompatConfig.enableMcaVampireVillagerCure())
                || (type == CureType.WEREWOLF && McaVampirismCompatConfig.enableMcaWerewolfVillagerCure());
    }

    private static boolean isCurableConverted(VillagerEntityMCA villager) {
        return curableType(villager) != CureType.NONE;
    }

    private static boolean requiresWeakness(boolean werewolf) {
        return werewolf
                ? McaVampirismCompatConfig.werewolfCureRequiresWeakness()
                : McaVampirismCompatConfig.vampireCureRequiresWeakness();
    }

    private static boolean requiresGoldenApple(boolean werewolf) {
        return werewolf
                ? McaVampirismCompatConfig.werewolfCureRequiresGoldenApple()
                : McaVampirismCompatConfig.vampireCureRequiresGoldenApple();
    }

    private static boolean requiresGarlicInjection(boolean werewolf) {
        return werewolf
                ? McaVampirismCompatConfig.werewolfCureRequiresGarlicInjection()
                : McaVampirismCompatConfig.vampireCureRequiresGarlicInjection();
    }

    /**
     * The expiry window depends on the villager's current curable type; any type other than
     * werewolf, including NONE, uses the vampire setting.
     */
    private static int cureIngredientProgressTicks(VillagerEntityMCA villager) {
        return curableType(villager) == CureType.WEREWOLF
                ? McaVampirismCompatConfig.werewolfCureIngredientProgressExpiresTicks()
                : McaVampirismCompatConfig.vampireCureIngredientProgressExpiresTicks();
    }

    /**
     * Matches drinkable, splash and lingering potions only when they carry a weakness effect, so
     * other potions fall through to the normal interaction.
     */
    private static boolean isWeaknessPotion(ItemStack stack) {
        return (stack.is(Items.POTION) || stack.is(Items.SPLASH_POTION) || stack.is(Items.LINGERING_POTION))
                && weaknessFromPotion(stack).isPresent();
    }

    /**
     * A stack without potion contents falls back to the empty contents and yields no effect;
     * otherwise the first weakness found among all the potion's effects is returned.
     */
    private static Optional<MobEffectInstance> weaknessFromPotion(ItemStack stack) {
        PotionContents contents = stack.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY);
        return StreamSupport.stream(contents.getAllEffects().spliterator(), false)
                .filter(effect -> effect.is(MobEffects.WEAKNESS))
                .findFirst();
    }

    /**
     * Compares registry keys instead of item references, so the vampirism injection is matched by
     * its id alone.
     */
    private static boolean isGarlicInjection(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return GARLIC_INJECTION_ID.equals(id);
    }

    /**
     * Non-beneficial effects are collected first and removed afterwards, so the active-effects
     * collection is not changed while it is being iterated.
     */
    private static void removeNegativeEffects(LivingEntity entity) {
        List<Holder<MobEffect>> toRemove = new ArrayList<>();
        for (MobEffectInstance effect : entity.getActiveEffects()) {
            if (!effect.getEffect().value().isBeneficial()) {
                toRemove.add(effect.getEffect());
            }
        }
        for (Holder<MobEffect> effect : toRemove) {
            entity.removeEffect(effect);
        }
    }

    /**
     * Creative players lose nothing and receive no returned item. Otherwise one item is taken; the
     * returned item replaces an emptied hand stack, goes into the inventory, or is dropped if the
     * inventory is full. For example, a stack of three potions leaves two in hand with the bottle
     * put into the inventory.
     */
    private static void consumeOne(Player player, InteractionHand hand, ItemStack stack, ItemStack returnedStack) {
        if (player.getAbilities().instabuild) {
            return;
        }
        stack.shrink(1);
        if (!returnedStack.isEmpty()) {
            if (stack.isEmpty()) {
                player.setItemInHand(hand, returnedStack);
            } else if (!player.getInventory().add(returnedStack)) {
                player.drop(returnedStack, false);
            }
        } else if (stack.isEmpty()) {
            player.setItemInHand(hand, ItemStack.EMPTY);
        }
    }

    /**
     * Always clears target, navigation and stored retaliation, whatever the config says, because a
     * cured villager must not keep fighting.
     */
    private static void forceStopCombat(VillagerEntityMCA villager) {
        Mob mob = villager;
        mob.setTarget(null);
        mob.getNavigation().stop();
        ModCapabilities.get(villager).ifPresent(state -> state.clearRetaliation());
    }

    /**
     * Clears target and navigation only when the setting for the running cure's kind blocks
     * attacks. When no cure is running, the vampire attack setting alone decides.
     */
    static void neutralizeCombat(VillagerEntityMCA villager) {
        boolean blockAttack = (isCuringVampire(villager) && McaVampirismCompatConfig.vampireCureVillagerCannotAttack())
                || (isCuringWerewolf(villager) && McaVampirismCompatConfig.werewolfCureVillagerCannotAttack())
                || (!isCuring(villager) && McaVampirismCompatConfig.vampireCureVillagerCannotAttack());
        if (!blockAttack) {
            return;
        }
        Mob mob = villager;
        mob.setTarget(null);
        mob.getNavigation().stop();
    }

    /**
     * NONE marks a villager with no cure available; the names of the other constants are stored as
     * keys for cure completion.
     */
    public enum CureType {
        VAMPIRE,
        WEREWOLF,
        NONE
    }

    /**
     * Ingredient names appear in the missing lists and progress logs.
     */
    private enum CureIngredient {
        WEAKNESS(WEAKNESS_ITEM),
        GOLDEN_APPLE(GOLDEN_APPLE_ITEM),
        GARLIC_INJECTION(GARLIC_INJECTION_ITEM);

        private final String itemId;

        CureIngredient(String itemId) {
            this.itemId = itemId;
        }
    }

    /**
     * The message and dialogue reach only an initiator who is online; an offline initiator gets
     * nothing here, although the advancement may still be queued.
     */
    private static void notifyCureCompleted(VillagerEntityMCA villager, Optional<UUID> initiator) {
        if (villager.level() instanceof ServerLevel serverLevel) {
            initiator.map(uuid -> serverLevel.getServer().getPlayerList().getPlayer(uuid)).ifPresent(player -> {
                player.displayClientMessage(Component.translatable("mca_vamp_compat.cure.completed", villager.getName().getString()), true);
                McaFactionContextualDialogueService.onCureCompleted(player, villager, false);
            });
        }
    }

    private static void notifyWerewolfCureCompleted(VillagerEntityMCA villager, Optional<UUID> initiator) {
        if (villager.level() instanceof ServerLevel serverLevel) {
            initiator.map(uuid -> serverLevel.getServer().getPlayerList().getPlayer(uuid)).ifPresent(player -> {
                player.displayClientMessage(Component.translatable("mca_vamp_compat.cure.werewolf.completed", villager.getName().getString()), true);
                McaFactionContextualDialogueService.onCureCompleted(player, villager, true);
            });
        }
    }

    /**
     * The vampire message key is also returned when no cure is running.
     */
    static String cureInProgressMessage(VillagerEntityMCA villager) {
        return isCuringWerewolf(villager)
                ? "mca_vamp_compat.cure.werewolf.in_progress"
                : "mca_vamp_compat.cure.in_progress";
    }

    /**
     * Runs after every ingredient attempt, duplicates included, so the logged state is read again
     * from the capability and not taken from the attempt.
     */
    private static void logIngredientProgress(VillagerEntityMCA villager, CureType type, CureIngredient ingredient) {
        long gameTime = villager.level().getGameTime();
        ModCapabilities.get(villager).ifPresent(state -> {
            boolean werewolf = type == CureType.WEREWOLF;
            int progress = cureProgress(villager, state, gameTime, type);
            List<String> missing = missingIngredients(villager, state, gameTime, type);
            boolean hasWeakness = hasCollectedWeakness(villager, state, gameTime, type);
            boolean hasApple = state.hasCureGoldenApple(gameTime, werewolf);
            boolean hasGarlic = state.hasCureGarlicInjection(gameTime, werewolf);
            McaVampirismCompat.debugLog("[CURE] ingredient progress villager={} type={} ingredient={} progress={}/3",
                    villager.getUUID(), type, ingredient.name(), progress);
            McaVampirismCompat.debugLog("[CURE] ingredient accepted type={} ingredient={} hasWeakness={} hasApple={} hasGarlic={} progress={}/3 missing={} villager={}",
                    type, ingredient.name(), hasWeakness, hasApple, hasGarlic, progress, missing, villager.getUUID());
            McaVampirismCompat.debugLog("[CURE] ingredient state type={} weakness={} apple={} garlic={} villager={}",
                    type, hasWeakness, hasApple, hasGarlic, villager.getUUID());
        });
    }

    private static void logWaitingMissing(VillagerEntityMCA villager, CureType type, List<String> missing) {
        McaVampirismCompat.debugLog("[CURE] waiting missing={} villager={} type={}", missing, villager.getUUID(), type);
        McaVampirismCompat.debugLog("[CURE] missing type={} missing={} villager={}", type, missing, villager.getUUID());
    }

    private static void logAllIngredientsCollected(VillagerEntityMCA villager, CureType type) {
        McaVampirismCompat.debugLog("[CURE] all ingredients collected villager={} type={} startingCure=true",
                villager.getUUID(), type);
    }

    private static void logAlreadyCuring(VillagerEntityMCA villager, CureType type) {
        McaVampirismCompat.debugLog("[CURE] alreadyCuring villager={} type={}", villager.getUUID(), type);
    }
}
