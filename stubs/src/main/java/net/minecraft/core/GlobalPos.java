package net.minecraft.core;

public class GlobalPos {
}
