package net.minecraft.world.level.pathfinder;

public class Path {
}
