/*
 * Decides whether an MCA villager may become hunter-aligned, carry a hunter weapon, accept
 * make-aggressive as a hunter or enter temporary defensive mode. Each rule builds a deny reason
 * string, where null means allowed, from config flags and village faction control. The can- checks
 * allow only a live, server-side adult that is not a vampire, werewolf or being cured. Each can-
 * decision goes to the debug log, throttled through one static map keyed by decision, source,
 * villager and outcome.
 */
package com.valdalix.mca_vampirism_compat.service.faction.hunter;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.service.McaSpecialVillagerClassifier;
import com.valdalix.mca_vampirism_compat.service.McaVampireStateService;
import com.valdalix.mca_vampirism_compat.service.McaVillageFactionControlService;
import com.valdalix.mca_vampirism_compat.service.McaWerewolfStateService;

import java.util.HashMap;
import java.util.Map;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.relationship.AgeState;

public final class McaHunterAggressionPolicy {
    /**
     * Minimum gap in game ticks between two log lines with the same key.
     */
    private static final long LOG_SPAM_COOLDOWN_TICKS = 200L;
    /**
     * Last logged tick per key, shared by every villager; it is wiped whole once it exceeds 512
     * entries rather than aged out.
     */
    private static final Map<String, Long> LAST_LOG_TICKS = new HashMap<>();

    private McaHunterAggressionPolicy() {
    }

    public enum HunterSource {
        HUNTER_VILLAGE,
        HUNTER_CAPTURE_FINISHED,
        MANUAL_TRAIT,
        DEBUG_COMMAND,
        VAMPIRE_THREAT,
        MAKE_AGGRESSIVE,
        DEFENSIVE_MODE,
        UNKNOWN
    }

    public enum DefensiveReason {
        VAMPIRE_THREAT,
        MAKE_AGGRESSIVE,
        TEMPORARY_DEFENSE,
        UNKNOWN
    }

    public enum CaptureContext {
        HUNTER_VILLAGE,
        HUNTER_CAPTURE_FINISHED,
        NON_HUNTER
    }

    public static boolean canBecomeHunterAligned(VillagerEntityMCA villager, HunterSource source) {
        String reason = denyHunterAlignmentReason(villager, source);
        logDecision("hunterAligned", villager, source, reason);
        return reason == null;
    }

    public static boolean canEquipHunterWeapon(VillagerEntityMCA villager, HunterSource source) {
        String reason = denyHunterAlignmentReason(villager, source);
        if (reason == null && source == HunterSource.DEFENSIVE_MODE
                && !McaVampirismCompatConfig.defensiveModeUsesPitchfork()) {
            reason = "DEFENSIVE_WEAPON_DISABLED";
        }
        logDecision("hunterWeapon", villager, source, reason);
        return reason == null;
    }

    /**
     * Logged under the DEFENSIVE_MODE source whatever the defensive reason, so throttling
     * separates entries only by outcome, not by why defense was asked for.
     */
    public static boolean canEnterDefensiveAggressiveMode(VillagerEntityMCA villager, DefensiveReason defensiveReason) {
        String reason = denyDefensiveReason(villager, defensiveReason);
        logDecision("defensiveMode", villager, HunterSource.DEFENSIVE_MODE, reason);
        return reason == null;
    }

    /**
     * Only the HUNTER_VILLAGE context is evaluated; capture-finished and non-hunter contexts are
     * denied as NOT_HUNTER_VILLAGE without looking at the villager.
     */
    public static boolean canApplyMakeAggressiveAsHunter(VillagerEntityMCA villager, CaptureContext context) {
        String reason = context == CaptureContext.HUNTER_VILLAGE
                ? denyHunterAlignmentReason(villager, HunterSource.MAKE_AGGRESSIVE)
                : "NOT_HUNTER_VILLAGE";
        logDecision("makeAggressive", villager, HunterSource.MAKE_AGGRESSIVE, reason);
        return reason == null;
    }

    public static boolean isHunterControlledVillageContext(VillagerEntityMCA villager) {
        return McaVillageFactionControlService.shouldVillagerBeHunterByVillageControl(villager);
    }

    /**
     * Not logged, unlike the can- checks; true only for an eligible adult while the
     * keep-manual-hunter-trait config is on.
     */
    public static boolean isManualHunterAllowed(VillagerEntityMCA villager) {
        return villager != null
                && isEligibleHumanAdult(villager)
                && McaVampirismCompatConfig.hunterVillagerKeepManualHunterTrait();
    }

    /**
     * Same alignment rule as the can- checks, but without writing to the log.
     */
    public static String denyReason(VillagerEntityMCA villager, HunterSource source) {
        return denyHunterAlignmentReason(villager, source);
    }

    /**
     * Eligibility comes before the switch, so an ineligible villager reports
     * NOT_ELIGIBLE_HUMAN_ADULT whatever the source, and a null source throws NullPointerException
     * from the switch only once the villager passes.
     */
    private static String denyHunterAlignmentReason(VillagerEntityMCA villager, HunterSource source) {
        if (!isEligibleHumanAdult(villager)) {
            return "NOT_ELIGIBLE_HUMAN_ADULT";
        }
        // A finished hunter capture always aligns an eligible villager; village and
        // make-aggressive sources need hunter control of the village, manual and debug sources
        // need their config flags, and threat, defensive and unknown sources are never allowed.
        return switch (source) {
            case HUNTER_CAPTURE_FINISHED -> null;
            case HUNTER_VILLAGE, MAKE_AGGRESSIVE -> isHunterControlledVillageContext(villager) ? null : "NOT_HUNTER_VILLAGE";
            case MANUAL_TRAIT -> McaVampirismCompatConfig.hunterVillagerKeepManualHunterTrait() ? null : "MANUAL_HUNTER_DISABLED";
            case DEBUG_COMMAND -> McaVampirismCompatConfig.enableDebugLogs() ? null : "DEBUG_DISABLED";
            case VAMPIRE_THREAT, DEFENSIVE_MODE, UNKNOWN -> "SOURCE_NOT_ALLOWED";
        };
    }

    /**
     * Checks run in order and the first failure is returned, so both defense config flags are
     * tested before the villager; with legacy defense off, every villager gets
     * LEGACY_DEFENSE_DISABLED.
     */
    private static String denyDefensiveReason(VillagerEntityMCA villager, DefensiveReason reason) {
        if (!McaVampirismCompatConfig.enableMcaVillagerDefenseAgainstVampires()) {
            return "LEGACY_DEFENSE_DISABLED";
        }
        if (!McaVampirismCompatConfig.enableTemporaryDefensiveMode()) {
            return "TEMPORARY_DEFENSE_DISABLED";
        }
        if (!isEligibleHumanAdult(villager)) {
            return "NOT_ELIGIBLE_HUMAN_ADULT";
        }
        if (McaVampirismCompatConfig.defensiveModeOnlyInHunterVillages()
                && !isHunterControlledVillageContext(villager)) {
            return "NOT_HUNTER_VILLAGE";
        }
        if (reason == DefensiveReason.VAMPIRE_THREAT || reason == DefensiveReason.MAKE_AGGRESSIVE) {
            return McaVampirismCompatConfig.defensiveModeOnlyInHunterVillages()
                    && !isHunterControlledVillageContext(villager)
                    ? "NOT_HUNTER_VILLAGE"
                    : null;
        }
        // TEMPORARY_DEFENSE, UNKNOWN and null reasons are allowed once the checks above pass.
        return null;
    }

    /**
     * Client-side copies never qualify, so every decision is made on the server; the vampire,
     * werewolf and curing lookups run only for living adults because of short-circuiting.
     */
    private static boolean isEligibleHumanAdult(VillagerEntityMCA villager) {
        return villager != null
                && !villager.level().isClientSide
                && villager.isAlive()
                && villager.getAgeState() == AgeState.ADULT
                && !McaVampireStateService.isVampire(villager)
                && !McaWerewolfStateService.isWerewolf(villager)
                && !McaSpecialVillagerClassifier.isCuring(villager);
    }

    private static void logDecision(String decision, VillagerEntityMCA villager, HunterSource source, String reason) {
        if (villager != null) {
            long now = villager.level().getGameTime();
            // String.valueOf turns a null reason into part of the key, so allowed outcomes
            // throttle separately from each denial reason.
            String key = decision + "|" + source + "|" + villager.getUUID() + "|" + String.valueOf(reason);
            Long last = LAST_LOG_TICKS.get(key);
            // Example: last logged at tick 1000, now 1150 gives 150 < 200, so nothing is logged;
            // at tick 1200 it logs again.
            if (last != null && now - last < LOG_SPAM_COOLDOWN_TICKS) {
                return;
            }
            // Size is checked before inserting, so the map can hold 513 keys until the next call
            // clears it.
            if (LAST_LOG_TICKS.size() > 512) {
                LAST_LOG_TICKS.clear();
            }
            LAST_LOG_TICKS.put(key, now);
        }
        // A null villager skips throttling entirely and is logged every time with a null id.
        McaVampirismCompat.debugLog(
                "[HUNTER-POLICY] {} source={} villager={} allowed={} reason={}",
                decision,
                source,
                villager == null ? null : villager.getUUID(),
                reason == null,
                reason == null ? "OK" : reason
        );
    }
}
