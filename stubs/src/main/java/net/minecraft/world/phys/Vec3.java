package net.minecraft.world.phys;

public class Vec3 {
}
