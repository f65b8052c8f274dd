package net.minecraft.world;

public class SimpleMenuProvider {
}
