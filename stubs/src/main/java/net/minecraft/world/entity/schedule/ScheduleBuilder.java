// Stand-in for Minecraft's ScheduleBuilder: fills a Schedule with activity changes.
package net.minecraft.world.entity.schedule;

public class ScheduleBuilder {
    private final Schedule schedule;

    public ScheduleBuilder(Schedule schedule) {
        this.schedule = schedule;
    }

    public ScheduleBuilder changeActivityAt(int time, Activity activity) {
        schedule.changeActivityAt(time, activity);
        return this;
    }

    public Schedule build() {
        return schedule;
    }
}
