// Stand-in for Vampirism's villager Trades: the special offers of converted (vampire) villagers.
package de.teamlapen.vampirism.entity.villager;

import de.teamlapen.vampirism.core.ModDataComponents;
import de.teamlapen.vampirism.core.ModItems;
import de.teamlapen.vampirism.items.component.BottleBlood;

import net.minecraft.world.entity.npc.VillagerTrades.ItemListing;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;

public final class Trades {
    /** One of these is offered by a converted villager: human hearts or a full blood bottle for emeralds. */
    public static final ItemListing[] converted_trades = {
            (trader, random) -> new MerchantOffer(new ItemCost(Items.EMERALD, 1 + random.nextInt(3)),
                    new ItemStack(ModItems.HUMAN_HEART.get(), 4 + random.nextInt(5)), 8, 2, 0.05F),
            (trader, random) -> {
                ItemStack bottle = new ItemStack(ModItems.BLOOD_BOTTLE.get());
                bottle.set(ModDataComponents.BOTTLE_BLOOD.get(), new BottleBlood(9));
                return new MerchantOffer(new ItemCost(Items.EMERALD, 2 + random.nextInt(3)), bottle, 8, 2, 0.05F);
            }
    };

    private Trades() {
    }
}
