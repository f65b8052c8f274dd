package net.minecraft;

public enum ChatFormatting {
}
