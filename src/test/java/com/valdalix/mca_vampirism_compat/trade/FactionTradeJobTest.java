/*
 * Checks trading with an MCA villager that has the hunter trait, through MCA's "trade"
 * interaction. A vampire player gets no menu and two refusal lines. A hunter player gets a
 * merchant menu on the villager's own offer with a 15% discount written into that offer.
 * Completing one trade through the menu slots records a use, delivers the goods, locks Cycle
 * Trades and grants the hunter-trade advancement, and closing the menu puts the price back. The
 * second test opens the menu twice with Hero of the Village active and checks that the price is
 * the same both times.
 */
package com.valdalix.mca_vampirism_compat.trade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdalix.mca_vampirism_compat.JobTestSupport;
import com.valdalix.mca_vampirism_compat.advancement.McaCompatAdvancements;
import com.valdalix.mca_vampirism_compat.trait.McaTraitBridge;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;

import org.junit.jupiter.api.Test;

/** Starting a trade with an MCA hunter villager through MCA's "trade" command. */
class FactionTradeJobTest {

    @Test
    void hunterVillagerRefusesVampireAndDiscountsHunter() throws Exception {
        VillagerEntityMCA hunterVillager = JobTestSupport.spawnVillager();
        McaTraitBridge.addHunterTrait(hunterVillager);
        // Costs 20 emeralds for 8 bread, at most 12 uses, 1 xp, price multiplier 0.05.
        MerchantOffer offer = new MerchantOffer(new ItemCost(Items.EMERALD, 20), new ItemStack(Items.BREAD, 8), 12, 1, 0.05F);
        hunterVillager.getOffers().add(offer);

        ServerPlayer vampire = JobTestSupport.joinPlayer("j13-vampire", hunterVillager.getX(), 64, hunterVillager.getZ() + 2);
        JobTestSupport.setFaction(vampire, "vampirism:vampire");
        hunterVillager.getInteractions().handle(vampire, "trade");

        // containerMenu still being the inventory menu means no trade screen was opened.
        assertSame(vampire.inventoryMenu, vampire.containerMenu, "a vampire gets no menu");
        assertFalse(hunterVillager.isTrading());
        // All messages are joined into one string so each expected line can be found with
        // contains, and the whole list shows in a failure.
        String said = vampire.getReceivedMessages().stream().map(Component::getString).toList().toString();
        assertTrue(said.contains("This hunter will not trade with a vampire."), said);
        assertTrue(said.contains("I do not trade with creatures of the night."), said);
        // The vampire is removed before the hunter player joins.
        vampire.server.getPlayerList().remove(vampire);

        ServerPlayer hunter = JobTestSupport.joinPlayer("j13-hunter", hunterVillager.getX(), 64, hunterVillager.getZ() - 2);
        JobTestSupport.setFaction(hunter, "vampirism:hunter");
        hunterVillager.getInteractions().handle(hunter, "trade");

        MerchantMenu menu = assertInstanceOfMerchant(hunter);
        assertSame(offer, menu.getOffers().getFirst(), "the villager's own offer");
        // 20 emeralds less 15% is 17, and the discount is read from the villager's own offer
        // object while the menu is open.
        assertEquals(17, offer.getCostA().getCount(), "15% hunter discount over 20 emeralds");

        // Slot 0 is the first payment slot of the merchant menu; slotsChanged lets the menu fill
        // the result, and quick-moving result slot 2 takes the goods and completes the trade.
        menu.getSlot(0).set(new ItemStack(Items.EMERALD, 17));
        menu.slotsChanged(hunter.getInventory());
        assertFalse(menu.quickMoveStack(hunter, 2).isEmpty(), "the trade goes through");
        assertEquals(1, offer.getUses());
        assertTrue(hunter.getInventory().contains(stack -> stack.is(Items.BREAD) && stack.getCount() == 8));
        // One completed trade is enough to make Cycle Trades unavailable.
        assertFalse(TradeCycleEligibility.isAvailable(hunterVillager, hunterVillager.getOffers(), false),
                "a completed trade locks Cycle Trades");
        assertTrue(hunter.getAdvancements().getOrStartProgress(
                hunter.server.getAdvancements().get(McaCompatAdvancements.HUNTER_TRADE)).isDone());

        hunter.closeContainer();
        // Closing the menu must bring the offer back to its own 20 emeralds.
        assertEquals(20, offer.getCostA().getCount(), "closing the menu restores the offer's own price");
        assertFalse(hunterVillager.isTrading());
        hunterVillager.discard();
    }

    /** The game's own special prices (Hero of the Village) are reset on close; the overlay must not bring them back. */
    @Test
    void reopeningDoesNotStackDiscounts() throws Exception {
        VillagerEntityMCA hunterVillager = JobTestSupport.spawnVillager();
        McaTraitBridge.addHunterTrait(hunterVillager);
        MerchantOffer offer = new MerchantOffer(new ItemCost(Items.EMERALD, 20), new ItemStack(Items.BREAD), 12, 1, 0.05F);
        hunterVillager.getOffers().add(offer);
        ServerPlayer hero = JobTestSupport.joinPlayer("j13-hero", hunterVillager.getX(), 64, hunterVillager.getZ() + 2);
        JobTestSupport.setFaction(hero, "vampirism:hunter");
        // Hero of the Village at amplifier 0 for 6000 ticks.
        hero.addEffect(new MobEffectInstance(MobEffects.HERO_OF_THE_VILLAGE, 6000, 0));

        // Two openings in a row: if the second stacked its discounts on the first, its price would
        // fall below 12.
        for (int open = 0; open < 2; open++) {
            hunterVillager.getInteractions().handle(hero, "trade");
            // 14 less 15% is 11.9, and 12 is expected.
            assertEquals(12, offer.getCostA().getCount(), "20 - 6 (hero) = 14, then 15% off");
            hero.closeContainer();
            assertEquals(20, offer.getCostA().getCount());
        }
        hunterVillager.discard();
    }

    /**
     * Fails with the given message unless a merchant menu is open, then returns it cast.
     */
    private static MerchantMenu assertInstanceOfMerchant(ServerPlayer player) {
        assertTrue(player.containerMenu instanceof MerchantMenu, "a hunter gets the merchant menu");
        return (MerchantMenu) player.containerMenu;
    }
}
