/*
 * Reads which player command an MCA villager is under and turns it into yes/no answers for the
 * special AI. These cover whether autonomous targeting, biting and hunting are suppressed, whether
 * MCA's own movement is kept, and whether short retaliation is allowed. Every public query calls
 * getCommandState again, which checks the brain's move state, then its current chore, then the
 * guard flag. It returns NONE on the client, when the feature is disabled, or when reading the
 * brain throws. Debug output passes through a throttle keyed by villager UUID and action, stored
 * in one shared map that is pruned by size.
 */
package com.valdalix.mca_vampirism_compat.service;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.capability.ModCapabilities;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.Chore;
import net.conczin.mca.entity.ai.MoveState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class McaCommandRespectService {
    /**
     * Each key logs at most once per 100 game ticks, so a key logged at tick 1000 stays silent
     * until tick 1100.
     */
    private static final long COMMAND_LOG_COOLDOWN_TICKS = 100L;
    private static final int MAX_TRACKED_COMMAND_LOGS = 512;

    /**
     * Shared by all villagers and threads; keys are "uuid:action" and values are the game tick of
     * the last emitted log.
     */
    private static final Map<String, Long> LAST_COMMAND_LOG_TICKS = new ConcurrentHashMap<>();

    private McaCommandRespectService() {
    }

    public static McaCommandControlState getCommandState(VillagerEntityMCA villager) {
        if (villager == null || villager.level().isClientSide || !McaVampirismCompatConfig.respectMcaPlayerCommands()) {
            return McaCommandControlState.NONE;
        }

        // The order sets priority: a following villager that also has a chore reports
        // FOLLOW_PLAYER, and WORK and GUARD are checked only when the move state is neither FOLLOW
        // nor STAY.
        try {
            MoveState moveState = villager.getVillagerBrain().getMoveState();
            if (moveState == MoveState.FOLLOW) {
                logCommandState(villager, McaCommandControlState.FOLLOW_PLAYER, moveState);
                return McaCommandControlState.FOLLOW_PLAYER;
            }
            if (moveState == MoveState.STAY) {
                logCommandState(villager, McaCommandControlState.STAY, moveState);
                return McaCommandControlState.STAY;
            }

            Chore currentJob = villager.getVillagerBrain().getCurrentJob();
            if (currentJob != null && currentJob != Chore.NONE) {
                return McaCommandControlState.WORK;
            }

            if (villager.isGuard()) {
                return McaCommandControlState.GUARD;
            }
        } catch (RuntimeException | LinkageError exception) {
            debugThrottled(villager, "command_read_failed", () -> McaVampirismCompat.debugLog(
                "[MCA-COMMAND] command accessor unavailable villager={} error={}",
                villager.getUUID(),
                exception.toString()
            ));
        }

        return McaCommandControlState.NONE;
    }

    public static boolean isFollowingPlayerCommand(VillagerEntityMCA villager) {
        return getCommandState(villager) == McaCommandControlState.FOLLOW_PLAYER;
    }

    public static boolean isStayingByPlayerCommand(VillagerEntityMCA villager) {
        return getCommandState(villager) == McaCommandControlState.STAY;
    }

    public static boolean isUnderPlayerMovementCommand(VillagerEntityMCA villager) {
        McaCommandControlState state = getCommandState(villager);
        return state == McaCommandControlState.FOLLOW_PLAYER || state == McaCommandControlState.STAY;
    }

    public static boolean shouldSuppressAutonomousSpecialAi(VillagerEntityMCA villager) {
        return shouldSuppressAutonomousSpecialAi(getCommandState(villager));
    }

    public static boolean shouldSuppressAutonomousTargeting(VillagerEntityMCA villager) {
        return shouldSuppressAutonomousSpecialAi(villager);
    }

    public static boolean shouldSuppressAutonomousBiteOrHunt(VillagerEntityMCA villager) {
        return shouldSuppressAutonomousSpecialAi(villager);
    }

    /**
     * Following and working keep MCA's pathing; STAY, GUARD and NONE do not, so clearing a target
     * in those states also stops navigation.
     */
    public static boolean shouldPreserveMcaMovement(VillagerEntityMCA villager) {
        McaCommandControlState state = getCommandState(villager);
        return state == McaCommandControlState.FOLLOW_PLAYER
            || state == McaCommandControlState.WORK
            || state == McaCommandControlState.HOME;
    }

    public static boolean shouldStopNavigationWhenClearingTarget(VillagerEntityMCA villager) {
        return !shouldPreserveMcaMovement(villager);
    }

    /**
     * A target is dropped only when the config option is on and the state suppresses targeting,
     * and even then it is kept if it is an allowed retaliation target.
     */
    public static boolean shouldDropTargetDueToCommand(VillagerEntityMCA villager, LivingEntity target) {
        if (!McaVampirismCompatConfig.clearAutonomousTargetWhenCommanded() || !shouldSuppressAutonomousTargeting(villager)) {
            return false;
        }
        return !isAllowedCommandedRetaliationTarget(villager, target);
    }

    public static boolean canRetaliateWhileCommanded(VillagerEntityMCA villager, Entity attacker) {
        McaCommandControlState state = getCommandState(villager);
        if (!shouldSuppressAutonomousSpecialAi(state)) {
            return true;
        }
        // Once suppression applies, a non-living or dead attacker is refused.
        if (!(attacker instanceof LivingEntity livingAttacker) || !livingAttacker.isAlive()) {
            return false;
        }

        boolean allowed = switch (state) {
            case FOLLOW_PLAYER -> McaVampirismCompatConfig.allowShortRetaliationWhileFollowing();
            case STAY -> McaVampirismCompatConfig.allowShortRetaliationWhileStaying();
            // GUARD and NONE are not suppressed, so they already returned true above; the switch
            // lists them because a switch expression must cover every constant.
            case GUARD -> true;
            case NONE -> true;
            case WORK, HOME, UNKNOWN_COMMANDED -> false;
        };
        if (!allowed) {
            return false;
        }

        // A limit of zero or less disables the range check; otherwise squared distances are
        // compared, so a limit of 8 accepts attackers within 64 squared blocks.
        double maxDistance = McaVampirismCompatConfig.commandedRetaliationMaxDistance();
        return maxDistance <= 0.0D || villager.distanceToSqr(livingAttacker) <= maxDistance * maxDistance;
    }

    public static long retaliationMemoryTicksFor(VillagerEntityMCA villager, long defaultTicks) {
        McaCommandControlState state = getCommandState(villager);
        if (!shouldSuppressAutonomousSpecialAi(state)) {
            return defaultTicks;
        }
        // Clamps to at most the configured commanded ticks and at least 1: default 200 with config
        // 40 gives 40, and config 0 gives 1.
        return Math.max(1L, Math.min(defaultTicks, McaVampirismCompatConfig.commandedRetaliationTicks()));
    }

    public static void logSuppressedAi(VillagerEntityMCA villager, String action) {
        McaCommandControlState state = getCommandState(villager);
        if (!shouldSuppressAutonomousSpecialAi(state)) {
            return;
        }
        // Follow mode logs a fixed message without the action name but is still throttled per
        // action key.
        if (state == McaCommandControlState.FOLLOW_PLAYER) {
            debugThrottled(villager, action, () -> McaVampirismCompat.debugLog(
                "[MCA-COMMAND] follow mode: suppress special AI, preserve MCA movement villager={}",
                villager.getUUID()
            ));
            return;
        }
        debugThrottled(villager, action, () -> McaVampirismCompat.debugLog(
            "[MCA-COMMAND] suppress {} villager={} command={} reason=PLAYER_COMMAND",
            action,
            villager.getUUID(),
            state
        ));
    }

    public static void logClearedTarget(VillagerEntityMCA villager, LivingEntity target, boolean stopNavigation) {
        McaCommandControlState state = getCommandState(villager);
        debugThrottled(villager, "clear_target", () -> McaVampirismCompat.debugLog(
            "[MCA-COMMAND] cleared autonomous target villager={} command={} target={} stopNavigation={}",
            villager.getUUID(),
            state,
            target == null ? null : target.getUUID(),
            stopNavigation
        ));
    }

    public static void logRejectedTarget(VillagerEntityMCA villager, LivingEntity target) {
        McaCommandControlState state = getCommandState(villager);
        debugThrottled(villager, "target_rejected", () -> McaVampirismCompat.debugLog(
            "[SPECIAL-AI] target rejected villager={} target={} reason=MCA_COMMAND command={}",
            villager.getUUID(),
            target == null ? null : target.getUUID(),
            state
        ));
    }

    /**
     * Follow and stay suppression each come from config; WORK, HOME and UNKNOWN_COMMANDED always
     * suppress, and GUARD and NONE never do.
     */
    private static boolean shouldSuppressAutonomousSpecialAi(McaCommandControlState state) {
        if (!McaVampirismCompatConfig.respectMcaPlayerCommands()) {
            return false;
        }
        return switch (state) {
            case FOLLOW_PLAYER -> McaVampirismCompatConfig.suppressAutonomousCombatWhileFollowing();
            case STAY -> McaVampirismCompatConfig.suppressAutonomousCombatWhileStaying();
            case WORK, HOME, UNKNOWN_COMMANDED -> true;
            case GUARD, NONE -> false;
        };
    }

    /**
     * Needs the villager to be allowed to retaliate against this target and the capability to
     * record an active retaliation against its UUID at the current tick; a villager without the
     * capability gets false.
     */
    private static boolean isAllowedCommandedRetaliationTarget(VillagerEntityMCA villager, LivingEntity target) {
        if (villager == null || target == null || !canRetaliateWhileCommanded(villager, target)) {
            return false;
        }
        long gameTime = villager.level().getGameTime();
        return ModCapabilities.get(villager)
            .map(state -> state.isRetaliatingAgainst(target.getUUID(), gameTime))
            .orElse(false);
    }

    /**
     * Nothing happens unless debug logs are enabled; the tick is stored before logging, so the
     * next call with the same key inside 100 ticks is skipped.
     */
    private static void debugThrottled(VillagerEntityMCA villager, String action, Runnable logger) {
        if (villager == null || logger == null || !McaVampirismCompatConfig.enableDebugLogs()) {
            return;
        }

        long gameTime = villager.level().getGameTime();
        pruneCommandLogs(gameTime);
        String key = villager.getUUID() + ":" + action;
        Long lastLog = LAST_COMMAND_LOG_TICKS.get(key);
        if (lastLog != null && gameTime - lastLog < COMMAND_LOG_COOLDOWN_TICKS) {
            return;
        }

        LAST_COMMAND_LOG_TICKS.put(key, gameTime);
        logger.run();
    }

    /**
     * Below 512 keys nothing is pruned; at the limit, entries at least 100 ticks old are removed,
     * and if 512 or more still remain the whole map is cleared, letting those keys log early.
     */
    private static void pruneCommandLogs(long gameTime) {
        if (LAST_COMMAND_LOG_TICKS.size() < MAX_TRACKED_COMMAND_LOGS) {
            return;
        }
        LAST_COMMAND_LOG_TICKS.entrySet().removeIf(entry -> gameTime - entry.getValue() >= COMMAND_LOG_COOLDOWN_TICKS);
        if (LAST_COMMAND_LOG_TICKS.size() >= MAX_TRACKED_COMMAND_LOGS) {
            LAST_COMMAND_LOG_TICKS.clear();
        }
    }

    private static void logCommandState(VillagerEntityMCA villager, McaCommandControlState state, MoveState moveState) {
        // Writes to the verbose AI log with one key per state, so a change from FOLLOW_PLAYER to
        // STAY logs at once instead of waiting out the cooldown.
        debugThrottled(villager, "command_state_" + state.name(), () -> McaVampirismCompat.verboseAiLog(
            "[MCA-COMMAND] command state villager={} command={} moveState={}",
            villager.getUUID(),
            state,
            moveState
        ));
    }

    /**
     * The switch expressions over this enum name every constant, so adding a constant requires
     * updating each of them.
     */
    public enum McaCommandControlState {
        NONE,
        FOLLOW_PLAYER,
        STAY,
        GUARD,
        WORK,
        HOME,
        UNKNOWN_COMMANDED
    }
}
