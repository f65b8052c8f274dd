package net.minecraft.world.item.trading;

public interface Merchant {
}
