// Stand-in for Minecraft's VillagerTrades: the trade table of the professions that villagers take on the host (the
// expert professions, whose listings Vampirism and Werewolves add in the game), a few emeralds-for-items listings
// a level, and the listing shape that Vampirism's converted-villager trades share.
package net.minecraft.world.entity.npc;

import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;

public final class VillagerTrades {
    /** Listings by profession id, then by villager level. */
    public static final Map<ResourceLocation, Map<Integer, ItemListing[]>> TRADES = Map.of(
            ResourceLocation.fromNamespaceAndPath("vampirism", "vampire_expert"), Map.of(
                    1, new ItemListing[] {new EmeraldForItems(Items.GLASS_BOTTLE, 9, 16, 2),
                            new EmeraldForItems(Items.INK_SAC, 5, 12, 2), new EmeraldForItems(Items.REDSTONE, 2, 12, 2)},
                    2, new ItemListing[] {new EmeraldForItems(Items.BOOK, 4, 12, 10), new EmeraldForItems(Items.BONE, 10, 12, 10)}),
            ResourceLocation.fromNamespaceAndPath("vampirism", "hunter_expert"), Map.of(
                    1, new ItemListing[] {new EmeraldForItems(Items.IRON_INGOT, 4, 12, 2),
                            new EmeraldForItems(Items.LEATHER, 6, 16, 2), new EmeraldForItems(Items.STICK, 32, 16, 2)},
                    2, new ItemListing[] {new EmeraldForItems(Items.CROSSBOW, 1, 12, 10), new EmeraldForItems(Items.IRON_AXE, 1, 12, 10)}),
            ResourceLocation.fromNamespaceAndPath("werewolves", "werewolf_expert"), Map.of(
                    1, new ItemListing[] {new EmeraldForItems(Items.MUTTON, 7, 16, 2), new EmeraldForItems(Items.BEEF, 10, 16, 2),
                            new EmeraldForItems(Items.PORKCHOP, 7, 16, 2), new EmeraldForItems(Items.CHICKEN, 14, 16, 2)},
                    2, new ItemListing[] {new EmeraldForItems(Items.BONE, 10, 12, 10), new EmeraldForItems(Items.LEATHER, 6, 12, 10)}));

    private VillagerTrades() {
    }

    /** Makes an offer for a trader. */
    @FunctionalInterface
    public interface ItemListing {
        MerchantOffer getOffer(Entity trader, RandomSource random);
    }

    /** One emerald for a number of an item, as the game builds that offer. */
    record EmeraldForItems(Item item, int cost, int maxUses, int villagerXp) implements ItemListing {
        @Override
        public MerchantOffer getOffer(Entity trader, RandomSource random) {
            return new MerchantOffer(new ItemCost(item, cost), new ItemStack(Items.EMERALD), maxUses, villagerXp, 0.05F);
        }
    }
}
