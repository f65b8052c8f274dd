/*
 * Decides whether an MCA villager catches the werewolves mod's lupus sanguinem effect from a
 * werewolf attack, and later turns that infection into a werewolf conversion; every path returns
 * early when the werewolves compat is unavailable. handleWerewolfAttack filters for server-side
 * attacks by transformed werewolves, then tryApplyWerewolfInfection checks eligibility through
 * canApplyWerewolfInfection, rolls the configured chance, applies the effect and starts an
 * infection timer in the villager's capability state. processWerewolfTick, run on villager ticks,
 * adopts effects applied from elsewhere into that timer, cancels the infection when conversion is
 * no longer allowed, and marks the villager converted once game time reaches the finish tick. The
 * effect holder is looked up lazily and cached in two static fields.
 */
package com.valdalix.mca_vampirism_compat.service;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.advancement.McaAdvancementService;
import com.valdalix.mca_vampirism_compat.advancement.McaCompatAdvancements;
import com.valdalix.mca_vampirism_compat.capability.ModCapabilities;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.util.VampirismEffectCompat;

import java.util.UUID;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.relationship.AgeState;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public final class McaWerewolfInfectionService {
    /**
     * Registry key of the infection effect, resolved into a holder by lupusSanguinemEffect.
     */
    private static final ResourceLocation LUPUS_SANGUINEM_ID = ResourceLocation.fromNamespaceAndPath("werewolves", "lupus_sanguinem");

    /**
     * Set before the lookup result is known, so a missing effect is looked up only once rather
     * than on every call.
     */
    private static boolean lupusSanguinemResolved;
    /**
     * Cached holder; stays null when the registry has no such effect.
     */
    private static Holder<MobEffect> lupusSanguinemEffect;

    private McaWerewolfInfectionService() {
    }

    public static void handleWerewolfAttack(LivingEntity source, LivingEntity target) {
        if (!McaWerewolvesCompat.isAvailable() || !(target instanceof VillagerEntityMCA villager)) {
            return;
        }
        if (source == null || target.level().isClientSide) {
            return;
        }
        // An untransformed werewolf source cannot infect; both checks must pass.
        if (!McaVampireFactionService.isWerewolf(source) || !McaVampireFactionService.isTransformedWerewolf(source)) {
            return;
        }
        // forceChance is false here, so the configured bite chance applies.
        tryApplyWerewolfInfection(source, villager, false);
    }

    /**
     * Returns true only when the infection is recorded; forceChance skips the random roll, while
     * the eligibility checks still apply.
     */
    public static boolean tryApplyWerewolfInfection(LivingEntity source, VillagerEntityMCA target, boolean forceChance) {
        if (!canApplyWerewolfInfection(source, target)) {
            return false;
        }

        if (!forceChance) {
            double chance = McaVampirismCompatConfig.werewolfConversionChanceOnBite();
            double roll = target.getRandom().nextDouble();
            McaVampirismCompat.debugLog(
                    "[WEREWOLF-CONVERSION] infection roll target={} source={} roll={} chance={}",
                    target.getUUID(),
                    source == null ? null : source.getUUID(),
                    roll,
                    chance
            );
            // The roll is in [0, 1) and passes when roll <= chance: with chance 0.25, a roll of
            // 0.25 infects and 0.3 does not; a chance of 1 or more always infects.
            if (roll > chance) {
                return false;
            }
        }

        int durationTicks = McaVampirismCompatConfig.werewolfVillagerInfectionDurationTicks();
        Holder<MobEffect> lupusSanguinem = lupusSanguinemEffect();
        // When the effect is not registered, the capability timer below is still started, so
        // conversion can still happen through processWerewolfTick.
        if (lupusSanguinem != null) {
            target.addEffect(new MobEffectInstance(lupusSanguinem, durationTicks), source);
        }

        UUID sourceUuid = source == null ? null : source.getUUID();
        // The timer starts at the current game time; a villager without the capability gets no
        // timer, yet the method still returns true.
        ModCapabilities.get(target).ifPresent(state ->
                state.startWerewolfInfection(target.level().getGameTime(), durationTicks, sourceUuid));

        // Only player sources earn the advancement; mob werewolves infect without one.
        if (source instanceof ServerPlayer player) {
            McaAdvancementService.award(player, McaCompatAdvancements.WEREWOLF_INFECTION);
        }
        McaVampirismCompat.debugLog(
                "[WEREWOLF-CONVERSION] infection applied target={} source={} duration={} effectFound={}",
                target.getUUID(),
                sourceUuid,
                durationTicks,
                lupusSanguinem != null
        );
        return true;
    }

    /**
     * The first checks (compat, null, client side, the global toggle) and the existing-effect
     * check reject silently; every other rejection logs a reason through logBlocked.
     */
    public static boolean canApplyWerewolfInfection(LivingEntity source, VillagerEntityMCA target) {
        if (!McaWerewolvesCompat.isAvailable() || target == null || target.level().isClientSide) {
            return false;
        }
        if (!McaVampirismCompatConfig.allowMcaVillagerWerewolfInfection()) {
            return false;
        }
        // Any age state other than ADULT counts as a child here.
        if (!McaVampirismCompatConfig.allowMcaChildWerewolfInfection() && target.getAgeState() != AgeState.ADULT) {
            logBlocked(target, "CHILD_DISABLED");
            return false;
        }
        if (McaVampireCureService.isCuring(target)) {
            logBlocked(target, "CURING");
            return false;
        }
        // A villager with the vampire sanguinare effect, or already infected or converted in the
        // vampire state, cannot also become a werewolf.
        if (target.hasEffect(VampirismEffectCompat.sanguinare())
                || ModCapabilities.get(target).map(state -> state.isInfected() || state.isConverted()).orElse(false)) {
            logBlocked(target, "VAMPIRE_OR_SANGUINARE_CONFLICT");
            return false;
        }
        if (McaVampireStateService.isVampire(target) && McaVampirismCompatConfig.vampireVillagersImmuneToWerewolfTransformation()) {
            logBlocked(target, "VAMPIRE_IMMUNE");
            return false;
        }
        if (McaHunterAlignmentService.isMcaHunterVillager(target) && McaVampirismCompatConfig.hunterVillagersImmuneToWerewolfTransformation()) {
            logBlocked(target, "HUNTER_IMMUNE");
            return false;
        }
        if (McaWerewolfStateService.isWerewolf(target)) {
            logBlocked(target, "ALREADY_WEREWOLF");
            return false;
        }
        Holder<MobEffect> lupusSanguinem = lupusSanguinemEffect();
        if (lupusSanguinem != null && target.hasEffect(lupusSanguinem)) {
            return false;
        }
        // A villager without the capability is treated as not yet infected, so it is allowed.
        return ModCapabilities.get(target).map(state -> !state.isWerewolfInfected()).orElse(true);
    }

    public static void processWerewolfTick(VillagerEntityMCA villager) {
        if (!McaWerewolvesCompat.isAvailable() || villager == null || villager.level().isClientSide) {
            return;
        }
        ModCapabilities.get(villager).ifPresent(state -> {
            Holder<MobEffect> lupusSanguinem = lupusSanguinemEffect();
            MobEffectInstance effect = lupusSanguinem == null ? null : villager.getEffect(lupusSanguinem);
            // An effect present without a tracked timer came from outside
            // tryApplyWerewolfInfection; it is adopted with the full configured duration from now,
            // not the effect's remaining time, and with no source.
            if (effect != null && !state.isWerewolfInfected() && !McaWerewolfStateService.isWerewolf(villager)) {
                state.startWerewolfInfection(villager.level().getGameTime(), McaVampirismCompatConfig.werewolfVillagerInfectionDurationTicks(), null);
                McaVampirismCompat.debugLog(
                        "[WEREWOLF-CONVERSION] external lupus sanguinem tracked target={} duration={}",
                        villager.getUUID(),
                        McaVampirismCompatConfig.werewolfVillagerInfectionDurationTicks()
                );
            }
            if (!state.isWerewolfInfected()) {
                return;
            }
            // The conditions are checked again on every tick, so a villager who becomes an immune
            // vampire or hunter, starts curing, or is a child with child infection disabled mid-timer loses
            // the infection and the effect instead of converting.
            if (!canCompleteWerewolfConversion(villager)) {
                state.clearWerewolfInfection();
                if (lupusSanguinem != null) {
                    villager.removeEffect(lupusSanguinem);
                }
                return;
            }
            long gameTime = villager.level().getGameTime();
            // Conversion happens on the first tick where game time reaches the finish tick; before
            // that the infection simply keeps running.
            if (gameTime < state.getWerewolfInfectionFinishTick()) {
                return;
            }
            // The effect is removed before marking the villager converted, so a converted villager
            // does not keep the infection effect.
            if (lupusSanguinem != null) {
                villager.removeEffect(lupusSanguinem);
            }
            McaWerewolfStateService.markConverted(villager);
        });
    }

    /**
     * False when the compat is unavailable or the effect is unregistered, whatever the capability
     * timer says.
     */
    public static boolean isLupusSanguinemActive(VillagerEntityMCA villager) {
        if (!McaWerewolvesCompat.isAvailable() || villager == null) {
            return false;
        }
        Holder<MobEffect> lupusSanguinem = lupusSanguinemEffect();
        return lupusSanguinem != null && villager.hasEffect(lupusSanguinem);
    }

    /**
     * Returns removeEffect's result: true only if the villager actually had the effect.
     */
    public static boolean removeLupusSanguinem(VillagerEntityMCA villager) {
        if (!McaWerewolvesCompat.isAvailable() || villager == null) {
            return false;
        }
        Holder<MobEffect> lupusSanguinem = lupusSanguinemEffect();
        return lupusSanguinem != null && villager.removeEffect(lupusSanguinem);
    }

    /**
     * Repeats only the checks that can change during an infection; the sanguinare,
     * vampire-infection and already-werewolf checks of canApplyWerewolfInfection are not repeated.
     */
    private static boolean canCompleteWerewolfConversion(VillagerEntityMCA villager) {
        return !(McaVampireStateService.isVampire(villager) && McaVampirismCompatConfig.vampireVillagersImmuneToWerewolfTransformation())
                && !(McaHunterAlignmentService.isMcaHunterVillager(villager) && McaVampirismCompatConfig.hunterVillagersImmuneToWerewolfTransformation())
                && !McaVampireCureService.isCuring(villager)
                && (McaVampirismCompatConfig.allowMcaChildWerewolfInfection() || villager.getAgeState() == AgeState.ADULT);
    }

    // Looked up once; stays null when the effect is not registered.
    private static Holder<MobEffect> lupusSanguinemEffect() {
        // Returns without setting the resolved flag, so a later call while the compat is available
        // still performs the lookup.
        if (!McaWerewolvesCompat.isAvailable()) {
            return null;
        }
        if (!lupusSanguinemResolved) {
            lupusSanguinemResolved = true;
            // A null result is treated as the effect being unregistered.
            MobEffect effect = BuiltInRegistries.MOB_EFFECT.get(LUPUS_SANGUINEM_ID);
            lupusSanguinemEffect = effect == null ? null : BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effect);
        }
        return lupusSanguinemEffect;
    }

    /**
     * Writes the same rejection under two log tags, one for werewolf conversion and one for
     * transformations in general.
     */
    private static void logBlocked(VillagerEntityMCA target, String reason) {
        McaVampirismCompat.debugLog("[WEREWOLF-CONVERSION] blocked target={} reason={}", target.getUUID(), reason);
        McaVampirismCompat.debugLog("[TRANSFORMATION] blocked target={} type=WEREWOLF reason={}", target.getUUID(), reason);
    }
}
