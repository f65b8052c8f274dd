package net.minecraft.world.item.alchemy;

public class PotionContents {
}
