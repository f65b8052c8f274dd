package net.minecraft.world.entity;

public class Mob {
}
