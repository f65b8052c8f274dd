/*
 * Steers adult vampire MCA villagers standing in sunlight toward a nearby covered spot. process
 * runs per villager, and every 20 ticks, staggered by entity ID, it keeps, renews or drops the
 * active shelter. It then searches a Manhattan-shaped area for a sheltered block with a reachable
 * path. Active shelters and the last no-shelter log time live in weak maps keyed by villager, and
 * clear removes both entries. Villagers resting under the night schedule, fighting, or under
 * command are left alone.
 */
package com.valdalix.mca_vampirism_compat.service;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.util.McaVillagerUtil;

import java.util.Map;
import java.util.WeakHashMap;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.relationship.AgeState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public final class McaVampireShelterService {
    /**
     * The search and recheck period, also used as the modulus for staggering villagers across
     * ticks.
     */
    private static final int SEARCH_INTERVAL_TICKS = 20;
    /**
     * Horizontal reach of the Manhattan search, and SEARCH_HEIGHT is the vertical reach.
     */
    private static final int SEARCH_RADIUS = 12;
    private static final int SEARCH_HEIGHT = 4;
    /**
     * Caps pathfinding attempts per search. Candidates that are not sheltered do not count toward
     * it.
     */
    private static final int MAX_SHELTER_PATH_CHECKS = 32;
    /**
     * Holds at most one shelter per villager. Weak keys let villagers that are no longer
     * referenced drop out.
     */
    private static final Map<VillagerEntityMCA, ShelterState> ACTIVE_SHELTERS = new WeakHashMap<>();
    private static final Map<VillagerEntityMCA, Long> LAST_NO_SHELTER_LOG = new WeakHashMap<>();

    private McaVampireShelterService() {
    }

    public static void process(VillagerEntityMCA villager) {
        // Client-side or null villagers only clear state, and clear ignores null.
        if (villager == null || !(villager.level() instanceof ServerLevel level)) {
            clear(villager, false);
            return;
        }
        if (!McaVampirismCompatConfig.vampireVillagersAvoidSun()
            || villager.getAgeState() != AgeState.ADULT
            || !McaVillagerUtil.isMcaVampire(villager)) {
            clear(villager, false);
            return;
        }

        ShelterState active = ACTIVE_SHELTERS.get(villager);
        // Leaving sunlight ends the search. An active shelter is logged as reached even if the
        // villager reached cover somewhere else.
        if (!McaVampireSunlightHandler.isSunlightExposed(villager)) {
            if (active != null) {
                McaVampirismCompat.debugLog("[VAMPIRE-SUN] shelter reached villager={} shelter={}", villager.getUUID(), active.destination);
            }
            clear(villager, false);
            return;
        }

        // These cases hand control to other behaviour, so the shelter is dropped without stopping
        // navigation.
        if (McaVampireNightScheduleService.isUsingNativeDayRest(villager)
            || villager.getTarget() != null
            || McaCommandRespectService.getCommandState(villager)
            != McaCommandRespectService.McaCommandControlState.NONE) {
            clear(villager, false);
            return;
        }

        long now = level.getGameTime();
        // Staggering spreads villagers over the 20 ticks: an ID of 45 gives an offset of 5, so it
        // runs when the game time is 15, 35, 55 and so on. floorMod keeps the offset non-negative.
        if ((now + Math.floorMod(villager.getId(), SEARCH_INTERVAL_TICKS)) % SEARCH_INTERVAL_TICKS != 0L) {
            return;
        }

        if (active != null) {
            // Progress means moving more than half a block (0.25 squared distance) since the last
            // stored position.
            if (isShelteredPosition(level, active.destination)) {
                PathNavigation navigation = villager.getNavigation();
                Path existing = navigation.getPath();
                if (villager.position().distanceToSqr(active.lastPosition) > 0.25d) {
                    active.lastPosition = villager.position();
                    active.lastProgress = now;
                }
                // The current path is kept if it is unfinished, reachable, not stuck, aimed at
                // this shelter, and progress happened within the last 40 ticks.
                if (existing != null
                    && !existing.isDone()
                    && existing.canReach()
                    && !navigation.isStuck()
                    && active.destination.equals(existing.getTarget())
                    && now - active.lastProgress <= SEARCH_INTERVAL_TICKS * 2L) {
                    return;
                }
                // Otherwise a new path to the same shelter is tried. If that fails, or the spot is
                // no longer sheltered, the shelter is cleared with navigation stopped and a new
                // search follows in the same tick.
                Path replacement = navigation.createPath(active.destination, 0);
                if (replacement != null && replacement.canReach()) {
                    start(villager, active.destination, replacement);
                    return;
                }
            }
            clear(villager, true);
        }

        ShelterPath shelter = findReachableShelter(villager, level);
        if (shelter == null) {
            Long lastLog = LAST_NO_SHELTER_LOG.get(villager);
            // Throttled to one log per villager every 200 ticks. Because this only runs on search
            // ticks, the real gap is a multiple of 20.
            if (lastLog == null || now - lastLog >= 200L) {
                LAST_NO_SHELTER_LOG.put(villager, now);
                McaVampirismCompat.debugLog(
                    "[VAMPIRE-SUN] no reachable shelter villager={} pos={}",
                    villager.getUUID(),
                    villager.blockPosition()
                );
            }
            return;
        }

        // A fresh state starts progress timing from the current tick and position.
        ACTIVE_SHELTERS.put(villager, new ShelterState(shelter.destination, villager));
        start(villager, shelter.destination, shelter.path);
        McaVampirismCompat.debugLog(
            "[VAMPIRE-SUN] seeking shelter villager={} from={} shelter={}",
            villager.getUUID(),
            villager.blockPosition(),
            shelter.destination
        );
    }

    /**
     * Uses speed 0.8 both for the villager's own move call and for following the computed path.
     */
    private static void start(VillagerEntityMCA villager, BlockPos destination, Path path) {
        villager.moveTowards(destination, 0.8F, 1);
        villager.getNavigation().moveTo(path, 0.8D);
    }

    /**
     * Candidates come in order of Manhattan distance from the villager, so the first reachable one
     * is among the nearest. The copy is made immutable because the iterator reuses a mutable
     * position.
     */
    private static ShelterPath findReachableShelter(VillagerEntityMCA villager, ServerLevel level) {
        int checks = 0;
        for (BlockPos candidate : BlockPos.withinManhattan(
            villager.blockPosition(),
            SEARCH_RADIUS,
            SEARCH_HEIGHT,
            SEARCH_RADIUS
        )) {
            if (!isShelteredPosition(level, candidate)) {
                continue;
            }
            // The counter rises before the limit check, so at most 32 paths are computed per
            // search.
            checks++;
            if (checks > MAX_SHELTER_PATH_CHECKS) {
                break;
            }
            Path path = villager.getNavigation().createPath(candidate, 0);
            if (path != null && path.canReach()) {
                return new ShelterPath(candidate.immutable(), path);
            }
        }
        return null;
    }

    /**
     * A spot is sheltered when the sky is hidden above head height, the feet and head blocks have
     * no collision, and the block below has a sturdy top face.
     */
    private static boolean isShelteredPosition(ServerLevel level, BlockPos pos) {
        return !level.canSeeSky(pos.above())
            && level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()
            && level.getBlockState(pos.above()).getCollisionShape(level, pos.above()).isEmpty()
            && level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP);
    }

    /**
     * Navigation is stopped only when a shelter is abandoned. The walk target is erased only if it
     * points at that shelter, so other walk targets survive.
     */
    private static void clear(VillagerEntityMCA villager, boolean stopNavigation) {
        if (villager == null) {
            return;
        }
        ShelterState active = ACTIVE_SHELTERS.remove(villager);
        LAST_NO_SHELTER_LOG.remove(villager);
        if (stopNavigation && active != null) {
            villager.getNavigation().stop();
            villager.getBrain().getMemory(MemoryModuleType.WALK_TARGET)
                .filter(target -> target.getTarget().currentBlockPosition().equals(active.destination))
                .ifPresent(target -> villager.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET));
        }
    }

    /**
     * The destination is fixed, while the last position and progress tick are updated as the
     * villager moves.
     */
    private static final class ShelterState {
        final BlockPos destination;
        Vec3 lastPosition;
        long lastProgress;

        ShelterState(BlockPos destination, VillagerEntityMCA villager) {
            this.destination = destination;
            this.lastPosition = villager.position();
            this.lastProgress = villager.level().getGameTime();
        }
    }

    private record ShelterPath(BlockPos destination, Path path) {
    }
}
