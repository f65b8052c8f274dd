/*
 * Applies the Sanguinare effect to a bitten living entity when the configured rules allow it.
 * canApplyConfiguredSanguinare rejects targets that are client-side, hunter-protected, curing,
 * werewolf-linked, ineligible MCA villagers, or already vampiric or infected. The duration then
 * depends on the source type, and a conversion roll is made unless a forced chance is requested.
 * On success, an MCA villager target is marked infected, a vampire player's bite is recorded and
 * an advancement awarded, and a village vampire threat is logged. sourceTypeFor classifies a biter
 * into the enum these steps use.
 */
package com.valdalix.mca_vampirism_compat.service;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.advancement.McaAdvancementService;
import com.valdalix.mca_vampirism_compat.advancement.McaCompatAdvancements;
import com.valdalix.mca_vampirism_compat.capability.ModCapabilities;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.faction.PlayerFaction;
import com.valdalix.mca_vampirism_compat.util.McaVampireTargetUtil;
import com.valdalix.mca_vampirism_compat.util.VampirismEffectCompat;

import java.util.UUID;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class McaVampireInfectionService {
    private McaVampireInfectionService() {
    }

    /**
     * Kinds of biter. logName is the text written into debug logs and passed to the threat
     * recorder.
     */
    public enum InfectionSourceType {
        PLAYER("PLAYER"),
        MCA_VAMPIRE("MCA_VAMPIRE"),
        OTHER_VAMPIRIC("OTHER_VAMPIRIC"),
        VILLAGE_CAPTURE("VILLAGE_CAPTURE");

        private final String logName;

        InfectionSourceType(String logName) {
            this.logName = logName;
        }

        public String logName() {
            return logName;
        }
    }

    public static boolean tryApplyConfiguredSanguinare(LivingEntity source, LivingEntity target, InfectionSourceType sourceType) {
        // Uses the normal conversion roll rather than a forced one.
        return tryApplyConfiguredSanguinare(source, target, sourceType, false);
    }

    public static boolean tryApplyConfiguredSanguinare(
        LivingEntity source,
        LivingEntity target,
        InfectionSourceType sourceType,
        boolean forceConversionChance
    ) {
        if (!canApplyConfiguredSanguinare(source, target)) {
            return false;
        }
        // The duration is read before the roll so the forced-chance log lines can report it.
        int durationTicks = getConfiguredSanguinareDuration(sourceType);
        // A forced chance skips rollConversionChance entirely, so the bite always infects once
        // canApplyConfiguredSanguinare has passed. The PLAYER branch differs only in its log
        // wording.
        if (forceConversionChance) {
            if (sourceType == InfectionSourceType.PLAYER) {
                McaVampirismCompat.debugLog("[BITE] infectious skill detected source=PLAYER chance=1.0 duration={}", durationTicks);
            } else {
                McaVampirismCompat.debugLog("[BITE] forced sanguinare source={} chance=1.0 duration={}", sourceType.logName(), durationTicks);
            }
        } else if (!rollConversionChance(source, target, sourceType)) {
            return false;
        }
        McaVampirismCompat.debugLog("[BITE] applying configured sanguinare source={} duration={}", sourceType.logName(), durationTicks);
        // The source is passed as the effect's applier and may be null here.
        target.addEffect(new MobEffectInstance(VampirismEffectCompat.sanguinare(), durationTicks), source);

        UUID sourceUuid = source == null ? null : source.getUUID();
        if (target instanceof VillagerEntityMCA villager) {
            // Only MCA villagers get infection state: the source UUID (null without a source) and
            // the current game time.
            McaVampireStateService.markInfected(villager, sourceUuid, target.level().getGameTime());
            // Both the player check and the PLAYER source type must hold, so a player passed with
            // another source type earns no bite record or advancement.
            if (source instanceof Player player && sourceType == InfectionSourceType.PLAYER) {
                McaVampireBiteService.recordPlayerConversionBite(player, villager);
                if (player instanceof ServerPlayer serverPlayer) {
                    McaAdvancementService.award(serverPlayer, McaCompatAdvancements.VAMPIRE_INFECTION);
                }
            }
        }
        // The threat is recorded for every successful infection, whatever kind of entity the
        // target is.
        McaVillageVampireThreatService.recordVampireThreat(source, target, sourceType.logName());
        McaVampirismCompat.debugLog(
            "[BITE] Sanguinare applied target={} source={} sourceType={} durationTicks={}",
            target.getUUID(),
            sourceUuid,
            sourceType.logName(),
            durationTicks
        );
        return true;
    }

    /**
     * Checks run in order and the first failing rule returns false. Only the curing,
     * werewolf-conflict and werewolf-immunity refusals write a debug log.
     */
    public static boolean canApplyConfiguredSanguinare(LivingEntity source, LivingEntity target) {
        if (target == null || target.level().isClientSide) {
            return false;
        }
        if (McaHunterBloodService.blockHunterVampireInfection(source, target)) {
            return false;
        }
        // For MCA villagers, an ongoing cure, any werewolf or werewolf-infected state, or an
        // active Lupus Sanguinem blocks vampire infection.
        if (target instanceof VillagerEntityMCA villager) {
            if (McaVampireCureService.isCuring(villager)) {
                logTransformationBlocked(target, "CURING");
                return false;
            }
            if (McaWerewolfStateService.isWerewolf(villager)
                || McaWerewolfStateService.isWerewolfInfected(villager)
                || McaWerewolfConversionService.isLupusSanguinemActive(villager)) {
                logTransformationBlocked(target, "WEREWOLF_OR_LUPUS_CONFLICT");
                return false;
            }
        }
        // This config-gated immunity applies to any target, not only MCA villagers.
        if (McaVampirismCompatConfig.werewolfVillagersImmuneToVampirism() && McaWerewolfStateService.isWerewolf(target)) {
            McaVampirismCompat.debugLog("[WEREWOLF] vampire infection blocked target={} reason=WEREWOLF_IMMUNE", target.getUUID());
            return false;
        }
        // The MCA villager rules apply to MCA villagers; other bitten humans (players, vanilla
        // villagers) go on to the checks below.
        if (McaVampireStateService.isMcaVillager(target) && !McaVampireBiteService.canMcaVillagerReceiveInfection(target)) {
            return false;
        }
        // A target that is already a vampire or already carries Sanguinare is refused, so a
        // repeated bite does not reapply or refresh the effect.
        if (McaVampireTargetUtil.isVampireTarget(target) || target.hasEffect(VampirismEffectCompat.sanguinare())) {
            return false;
        }
        // Entities without the capability are allowed. Entities that have it must be neither
        // infected nor converted.
        return ModCapabilities.get(target).map(state -> !state.isInfected() && !state.isConverted()).orElse(true);
    }

    private static void logTransformationBlocked(LivingEntity target, String reason) {
        McaVampirismCompat.debugLog(
            "[TRANSFORMATION] blocked target={} type=VAMPIRE reason={}",
            target == null ? null : target.getUUID(),
            reason
        );
    }

    /**
     * Only PLAYER uses the player duration. Every other type, including VILLAGE_CAPTURE, uses the
     * vampire villager duration.
     */
    public static int getConfiguredSanguinareDuration(InfectionSourceType sourceType) {
        if (sourceType == InfectionSourceType.PLAYER) {
            return McaVampirismCompatConfig.playerSanguinareDurationTicks();
        }
        return McaVampirismCompatConfig.vampireVillagerSanguinareDurationTicks();
    }

    public static boolean rollConversionChance(LivingEntity source, LivingEntity target, InfectionSourceType sourceType) {
        double chance = McaVampirismCompatConfig.conversionChanceOnBite();
        // A chance of 1 or more always succeeds and a chance of 0 or less always fails, both
        // without drawing. Otherwise one draw in the range 0 to 1 comes from the target's random:
        // with a chance of 0.25, a draw of 0.1 succeeds and a draw of 0.3 fails.
        boolean success = chance >= 1.0d || (chance > 0.0d && target.getRandom().nextDouble() < chance);
        McaVampirismCompat.debugLog("[BITE] conversion roll source={} chance={} result={}", sourceType.logName(), chance, success ? "SUCCESS" : "FAILED");
        return success;
    }

    /**
     * A player outside the vampire faction falls through to the MCA vampire check and otherwise
     * becomes OTHER_VAMPIRIC. VILLAGE_CAPTURE is never returned here.
     */
    public static InfectionSourceType sourceTypeFor(LivingEntity source) {
        if (source instanceof Player player
            && McaVampireFactionService.classifyPlayer(player) == PlayerFaction.VAMPIRE) {
            return InfectionSourceType.PLAYER;
        }
        if (McaVampireStateService.isVampire(source)) {
            return InfectionSourceType.MCA_VAMPIRE;
        }
        return InfectionSourceType.OTHER_VAMPIRIC;
    }
}
