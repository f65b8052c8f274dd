package net.minecraft.world;

public enum ItemInteractionResult {
}
