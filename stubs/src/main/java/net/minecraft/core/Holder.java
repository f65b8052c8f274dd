package net.minecraft.core;

public interface Holder {
}
