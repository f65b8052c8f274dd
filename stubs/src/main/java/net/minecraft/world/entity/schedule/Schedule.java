// Stand-in for Minecraft's Schedule: which activity a brain follows at each time of day.
package net.minecraft.world.entity.schedule;

import java.util.Map;
import java.util.TreeMap;

public class Schedule {
    public static final Schedule VILLAGER_BABY = new ScheduleBuilder(new Schedule())
            .changeActivityAt(10, Activity.IDLE)
            .changeActivityAt(3000, Activity.PLAY)
            .changeActivityAt(6000, Activity.IDLE)
            .changeActivityAt(10000, Activity.PLAY)
            .changeActivityAt(12000, Activity.REST)
            .build();
    public static final Schedule VILLAGER_DEFAULT = new ScheduleBuilder(new Schedule())
            .changeActivityAt(10, Activity.IDLE)
            .changeActivityAt(2000, Activity.WORK)
            .changeActivityAt(9000, Activity.MEET)
            .changeActivityAt(11000, Activity.IDLE)
            .changeActivityAt(12000, Activity.REST)
            .build();

    private final TreeMap<Integer, Activity> changes = new TreeMap<>();

    void changeActivityAt(int time, Activity activity) {
        changes.put(time, activity);
    }

    public Activity getActivityAt(int dayTime) {
        if (changes.isEmpty()) {
            return Activity.IDLE;
        }
        Map.Entry<Integer, Activity> entry = changes.floorEntry(dayTime);
        return entry != null ? entry.getValue() : changes.lastEntry().getValue();
    }
}
