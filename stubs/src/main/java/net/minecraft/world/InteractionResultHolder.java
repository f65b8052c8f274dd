package net.minecraft.world;

public class InteractionResultHolder {
}
