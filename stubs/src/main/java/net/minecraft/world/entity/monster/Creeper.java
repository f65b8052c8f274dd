package net.minecraft.world.entity.monster;

public class Creeper {
}
