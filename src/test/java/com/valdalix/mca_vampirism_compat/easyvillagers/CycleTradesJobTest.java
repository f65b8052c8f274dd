/*
 * Runs Easy Villagers' Cycle Trades against MCA trade menus with client and server in one process:
 * the menu is opened on the server player, the screen is read from the client, and the assertions
 * after sendToServer expect the message to have been handled already. A plain villager's
 * profession menu is checked first: the button is enabled, a cycle replaces the offers with two
 * new ones, and the client-side revision counter rises. Then a hunter villager with nine offers is
 * opened, its last offer picked by scrolling and clicking, and traded once. After that trade
 * cycling is refused, no reroll happens, and the screen goes back to its first row. The finally
 * block closes the menu and strips emeralds and bread from the player's inventory.
 */
package com.valdalix.mca_vampirism_compat.easyvillagers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdalix.mca_vampirism_compat.JobTestSupport;
import com.valdalix.mca_vampirism_compat.easyvillagers.client.EasyVillagersCycleClientState;
import com.valdalix.mca_vampirism_compat.trait.McaTraitBridge;

import de.maxhenkel.easyvillagers.gui.CycleTradesButton;
import de.maxhenkel.easyvillagers.net.MessageCycleTrades;
import de.teamlapen.vampirism.core.ModVillage;

import host.Host;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** Easy Villagers' Cycle Trades on MCA menus, from the client's button to the server's reroll and back. */
class CycleTradesJobTest {
    /**
     * Half-alpha white, the fill colour that marks the selected offer row in a rendered frame.
     */
    private static final int HIGHLIGHT = 0x80FFFFFF;

    @Test
    void cycleRerollsUntilTheFirstTradeAndTheScreenFollows() throws Exception {
        JobTestSupport.level();
        ServerPlayer dev = Host.player();
        Minecraft client = Minecraft.getInstance();
        try {
            // A plain MCA villager's own menu, offers from its profession's trade table: the state payload enables the
            // button and the server rerolls a new pair of listings.
            VillagerEntityMCA plain = JobTestSupport.spawnVillager();
            plain.setVillagerData(plain.getVillagerData().setProfession(ModVillage.HUNTER_EXPERT.get()));
            // Kept so the reroll can be detected by the old offer no longer being in the list.
            MerchantOffer firstBefore = plain.getOffers().getFirst();
            plain.getInteractions().handle(dev, "trade");
            MerchantMenu plainMenu = (MerchantMenu) dev.containerMenu;
            assertTrue(CycleTradesButton.canCycle(plainMenu));
            // Revision before cycling; a higher value afterwards shows the client was told of the
            // reroll.
            int revision = EasyVillagersCycleClientState.revisionFor(plainMenu.containerId);
            PacketDistributor.sendToServer(new MessageCycleTrades());
            assertFalse(plain.getOffers().contains(firstBefore), "the offers were rerolled");
            assertEquals(2, plain.getOffers().size(), "two listings of the villager's level");
            assertTrue(EasyVillagersCycleClientState.revisionFor(plainMenu.containerId) > revision,
                    "the mod's session rerolled and told the client");
            dev.closeContainer();
            plain.discard();

            // A hunter villager's faction menu for a human: cycling is refused once a trade is made.
            VillagerEntityMCA hunterVillager = villagerWithNineOffers();
            McaTraitBridge.addHunterTrait(hunterVillager);
            MerchantOffer last = hunterVillager.getOffers().get(8);
            hunterVillager.getInteractions().handle(dev, "trade");
            MerchantMenu menu = (MerchantMenu) dev.containerMenu;
            MerchantScreen screen = (MerchantScreen) client.screen;
            assertSame(menu, screen.getMenu());
            assertTrue(CycleTradesButton.canCycle(menu));

            // 166 and 276 are the merchant screen's height and width, so these centre it in the
            // scaled window; +18 and +5 reach the top-left of the offer list.
            int top = (client.getWindow().getGuiScaledHeight() - 166) / 2 + 18;
            int left = (client.getWindow().getGuiScaledWidth() - 276) / 2 + 5;
            render(screen);
            // Each call scrolls one step down; after two, visible row r shows offer r + 2.
            screen.mouseScrolled(left, top, 0, -1);
            screen.mouseScrolled(left, top, 0, -1);
            // Clicks inside row 6 (rows are 20 high), which after two steps holds offer 8, the one
            // kept in last.
            screen.mouseClicked(left + 10, top + 6 * 20 + 5, 0);
            assertEquals(6, highlightedRow(render(screen), top), "the last offer is picked");

            // 64 emeralds in payment slot 0, then slotsChanged makes the menu recompute the result
            // for the selected offer.
            menu.getSlot(0).set(new ItemStack(Items.EMERALD, 64));
            menu.slotsChanged(dev.getInventory());
            // Shift-moving result slot 2 performs the trade, which is why the last offer's uses
            // becomes 1.
            assertFalse(menu.quickMoveStack(dev, 2).isEmpty());
            assertEquals(1, last.getUses());
            // Payment goes back to the inventory, so only the completed trade can be what blocks
            // cycling.
            menu.quickMoveStack(dev, 0);
            assertTrue(menu.getSlot(0).getItem().isEmpty(), "no offer in use: only the trade itself locks cycling");
            assertFalse(CycleTradesButton.canCycle(menu), "the payload turned the button off");
            PacketDistributor.sendToServer(new MessageCycleTrades());
            // The same object at index 8 shows the list was not rebuilt.
            assertSame(last, hunterVillager.getOffers().get(8), "no reroll after the first trade");

            GuiGraphics frame = render(screen);
            assertEquals(0, highlightedRow(frame, top), "the screen went back to the first offer");
            // Offer i costs i + 1 emeralds, so a first drawn stack of count 1 is offer 0, meaning
            // the list is scrolled to the top.
            assertEquals(1, frame.items.getFirst().stack().getCount(), "and scrolled to the top");
            dev.closeContainer();
            hunterVillager.discard();
        } finally {
            dev.closeContainer();
            // Takes out the emeralds and bread these trades left so later tests start without
            // them.
            dev.getInventory().items.replaceAll(stack -> stack.is(Items.EMERALD) || stack.is(Items.BREAD) ? ItemStack.EMPTY : stack);
        }
    }

    /** Offer i costs i + 1 emeralds for a loaf of bread. */
    private static VillagerEntityMCA villagerWithNineOffers() throws Exception {
        VillagerEntityMCA villager = JobTestSupport.spawnVillager();
        for (int i = 0; i < 9; i++) {
            // Each offer allows 12 uses, gives 1 experience and has a 0.05 price multiplier.
            villager.getOffers().add(new MerchantOffer(new ItemCost(Items.EMERALD, i + 1), new ItemStack(Items.BREAD), 12, 1, 0.05F));
        }
        return villager;
    }

    /**
     * Renders one frame with the mouse at 0,0 and returns the graphics so the drawn fills and
     * items can be inspected.
     */
    private static GuiGraphics render(MerchantScreen screen) {
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, 0, 0, 0);
        return graphics;
    }

    /**
     * Finds the first highlight fill and turns its y into a row, e.g. minY = top + 120 gives (120)
     * / 20 = 6; returns -1 when no row is highlighted.
     */
    private static int highlightedRow(GuiGraphics graphics, int top) {
        return graphics.fills.stream().filter(fill -> fill.color() == HIGHLIGHT)
                .mapToInt(fill -> ((int) fill.minY() - top) / 20).findFirst().orElse(-1);
    }
}
