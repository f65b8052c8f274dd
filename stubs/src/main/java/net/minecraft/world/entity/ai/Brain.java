package net.minecraft.world.entity.ai;

public class Brain {
}
