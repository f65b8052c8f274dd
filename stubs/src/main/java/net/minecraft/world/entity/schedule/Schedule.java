package net.minecraft.world.entity.schedule;

public class Schedule {
}
