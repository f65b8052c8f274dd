package net.minecraft.world.entity;

public class PathfinderMob {
}
