// Stand-in for MCA's SchedulesMCA: MCA's day plans for villagers, night owls, guards and guests.
package net.conczin.mca.entity.ai;

import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.entity.schedule.Schedule;
import net.minecraft.world.entity.schedule.ScheduleBuilder;

public final class SchedulesMCA {
    public static final Schedule DEFAULT = new ScheduleBuilder(new Schedule())
            .changeActivityAt(10, Activity.IDLE)
            .changeActivityAt(2000, Activity.WORK)
            .changeActivityAt(9000, Activity.MEET)
            .changeActivityAt(11000, Activity.IDLE)
            .changeActivityAt(12000, Activity.REST)
            .build();
    public static final Schedule NIGHT_OWL_DEFAULT = new ScheduleBuilder(new Schedule())
            .changeActivityAt(10, Activity.REST)
            .changeActivityAt(12000, Activity.IDLE)
            .changeActivityAt(14000, Activity.WORK)
            .changeActivityAt(21000, Activity.MEET)
            .changeActivityAt(23000, Activity.IDLE)
            .build();
    public static final Schedule GUARD = new ScheduleBuilder(new Schedule())
            .changeActivityAt(10, Activity.WORK)
            .changeActivityAt(12000, Activity.REST)
            .build();
    public static final Schedule GUARD_NIGHT = new ScheduleBuilder(new Schedule())
            .changeActivityAt(10, Activity.REST)
            .changeActivityAt(12000, Activity.WORK)
            .build();
    public static final Schedule GUESTS = new ScheduleBuilder(new Schedule())
            .changeActivityAt(10, Activity.MEET)
            .changeActivityAt(12000, Activity.REST)
            .build();

    private SchedulesMCA() {
    }
}
