/*
 * Keeps adult vampire MCA villagers in sky-lit dimensions on a night schedule, and puts their
 * previous schedule back once they stop qualifying. process runs per villager and keeps the
 * original and last-applied schedule IDs in the villager's capability state, so the switch can
 * later be undone. Schedules are turned into string IDs and back by two matching lookups that know
 * only six schedules. isUsingNativeDayRest lets other services tell whether a daytime vampire is
 * already resting under this schedule.
 */
package com.valdalix.mca_vampirism_compat.service;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.VampiricVillagerState;
import com.valdalix.mca_vampirism_compat.capability.ModCapabilities;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.SchedulesMCA;
import net.conczin.mca.entity.ai.relationship.AgeState;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.entity.schedule.Schedule;

public final class McaVampireNightScheduleService {
    private McaVampireNightScheduleService() {
    }

    public static void process(VillagerEntityMCA villager) {
        if (villager == null || villager.level().isClientSide) {
            return;
        }

        // This runs only on the server. Villagers without capability state are left untouched.
        ModCapabilities.get(villager).ifPresent(state -> {
            if (!shouldUseNightSchedule(villager)) {
                restoreOriginalSchedule(villager, state);
                return;
            }

            Brain<?> brain = villager.getBrain();
            // Guards get the night guard schedule, and all other villagers get the night owl
            // default.
            Schedule desiredSchedule = villager.isGuard() ? SchedulesMCA.GUARD_NIGHT : SchedulesMCA.NIGHT_OWL_DEFAULT;
            String desiredId = scheduleId(desiredSchedule);
            Schedule currentSchedule = brain.getSchedule();
            String currentId = scheduleId(currentSchedule);

            // On the first application, the current schedule is stored as the one to restore
            // later.
            if (!state.isVampireNightScheduleApplied()) {
                state.beginVampireNightSchedule(currentId, desiredId);
                McaVampirismCompat.debugLog(
                    "[VAMPIRE-SCHEDULE] enabled villager={} original={} applied={}",
                    villager.getUUID(),
                    currentId,
                    desiredId
                );
            } else if (!state.getLastAppliedVampireSchedule().equals(currentId)
                && !currentId.isEmpty()
                && currentSchedule != desiredSchedule) {
                // If something else changed the schedule after our last apply, that schedule
                // becomes the new original. This requires a current ID that differs from the last
                // applied one, is known, and is not the desired schedule. An unknown schedule
                // gives an empty ID and is not recorded.
                state.updateOriginalMcaSchedule(currentId);
                McaVampirismCompat.debugLog(
                    "[VAMPIRE-SCHEDULE] refreshed original schedule villager={} original={}",
                    villager.getUUID(),
                    currentId
                );
            }

            // The identity check avoids setting the schedule again when it is already in place.
            if (currentSchedule != desiredSchedule) {
                brain.setSchedule(desiredSchedule);
            }
            // This is recorded on every call so the next call can spot an outside schedule change
            // by comparing against it.
            state.updateLastAppliedVampireSchedule(desiredId);

            // Villagers with a target or a command keep their current activity. Otherwise the
            // activity is updated from the new schedule at once.
            if (!hasPriorityActivity(villager)) {
                brain.updateActivityFromSchedule(villager.level().getDayTime(), villager.level().getGameTime());
            }
        });
    }

    /**
     * Returns true only by day in a sky-lit dimension, with the config on, for an adult vampire
     * whose brain is in REST and who is either sleeping or has a home memory.
     */
    public static boolean isUsingNativeDayRest(VillagerEntityMCA villager) {
        if (villager == null
            || villager.level().isClientSide
            || !McaVampirismCompatConfig.vampireVillagersUseNightSchedule()
            || !villager.level().dimensionType().hasSkyLight()
            || !villager.level().isDay()
            || !McaVampireStateService.isVampire(villager)
            || villager.getAgeState() != AgeState.ADULT) {
            return false;
        }
        Brain<?> brain = villager.getBrain();
        return brain.isActive(Activity.REST)
            && (villager.isSleeping() || brain.getMemoryInternal(MemoryModuleType.HOME).isPresent());
    }

    private static boolean shouldUseNightSchedule(VillagerEntityMCA villager) {
        return McaVampirismCompatConfig.vampireVillagersUseNightSchedule()
            && villager.getAgeState() == AgeState.ADULT
            && villager.level().dimensionType().hasSkyLight()
            && McaVampireStateService.isVampire(villager);
    }

    private static boolean hasPriorityActivity(VillagerEntityMCA villager) {
        // An attack target, or any MCA command state other than NONE, counts as priority.
        return villager.getTarget() != null
            || McaCommandRespectService.getCommandState(villager) != McaCommandRespectService.McaCommandControlState.NONE;
    }

    private static void restoreOriginalSchedule(VillagerEntityMCA villager, VampiricVillagerState state) {
        if (!state.isVampireNightScheduleApplied()) {
            return;
        }

        Schedule originalSchedule = scheduleById(state.getOriginalMcaSchedule());
        // When the stored ID is empty or unknown, the villager's brain is rebuilt instead. The
        // ServerLevel cast relies on process having already returned on the client.
        if (originalSchedule == null) {
            villager.refreshBrain((ServerLevel) villager.level());
        } else {
            Brain<?> brain = villager.getBrain();
            brain.setSchedule(originalSchedule);
            if (!hasPriorityActivity(villager)) {
                brain.updateActivityFromSchedule(villager.level().getDayTime(), villager.level().getGameTime());
            }
        }

        McaVampirismCompat.debugLog(
            "[VAMPIRE-SCHEDULE] restored villager={} schedule={}",
            villager.getUUID(),
            state.getOriginalMcaSchedule()
        );
        // State is cleared last, so if the villager qualifies again, the next call begins a fresh
        // night schedule and stores a new original.
        state.clearVampireNightSchedule();
    }

    /**
     * Unknown schedules map to an empty string, which scheduleById turns back into null. The two
     * methods must list the same IDs.
     */
    private static String scheduleId(Schedule schedule) {
        if (schedule == SchedulesMCA.DEFAULT) {
            return "default";
        }
        if (schedule == SchedulesMCA.NIGHT_OWL_DEFAULT) {
            return "night_owl_default";
        }
        if (schedule == SchedulesMCA.GUARD) {
            return "guard";
        }
        if (schedule == SchedulesMCA.GUARD_NIGHT) {
            return "guard_night";
        }
        if (schedule == SchedulesMCA.GUESTS) {
            return "guests";
        }
        if (schedule == Schedule.VILLAGER_BABY) {
            return "villager_baby";
        }
        return "";
    }

    private static Schedule scheduleById(String id) {
        return switch (id == null ? "" : id) {
            case "default" -> SchedulesMCA.DEFAULT;
            case "night_owl_default" -> SchedulesMCA.NIGHT_OWL_DEFAULT;
            case "guard" -> SchedulesMCA.GUARD;
            case "guard_night" -> SchedulesMCA.GUARD_NIGHT;
            case "guests" -> SchedulesMCA.GUESTS;
            case "villager_baby" -> Schedule.VILLAGER_BABY;
            default -> null;
        };
    }
}
