// Stand-in for Minecraft's ItemCost: an item and count that a trade asks for.
package net.minecraft.world.item.trading;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public record ItemCost(Holder<Item> item, int count) {
    public ItemCost(ItemLike item, int count) {
        this(BuiltInRegistries.ITEM.wrapAsHolder(item.asItem()), count);
    }

    public ItemStack itemStack() {
        return new ItemStack(item.value(), count);
    }

    /**
     * Ignores the game's component predicate.
     */
    public boolean test(ItemStack stack) {
        return stack.is(item.value());
    }
}
