package net.minecraft.advancements;

public class AdvancementHolder {
}
