/*
 * Checks how an Easy Villagers trader block treats the faction of whoever uses it, once with an
 * MCA hunter villager inside and once with a vanilla villager. Both tests place the trader block,
 * put a villager into it and drive players through the `use` helper, which simulates a right-click
 * on the block. They then read the results back from each player's open menu, the messages the
 * player received and the villager stored in the block. The first test is one long sequence in
 * which each step relies on the block state left by the step before.
 */
package com.valdalix.mca_vampirism_compat.easyvillagers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdalix.mca_vampirism_compat.JobTestSupport;
import com.valdalix.mca_vampirism_compat.advancement.McaCompatAdvancements;

import java.util.List;

import de.maxhenkel.easyvillagers.EasyVillagersMod;
import de.maxhenkel.easyvillagers.blocks.tileentity.TraderTileentityBase;
import de.maxhenkel.easyvillagers.items.VillagerItem;

import de.teamlapen.vampirism.core.ModBlocks;
import de.teamlapen.vampirism.core.ModVillage;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.Traits;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** An Easy Villagers Trader block holding an MCA hunter villager, and one holding a plain villager. */
class TraderBlockJobTest {
    /**
     * Picks up an MCA villager with the hunter trait, places it in the trader, and checks that a
     * vampire is refused while a hunter trades. It then checks that the finished trade is written
     * back into the stored villager, and that only a hunter workstation is accepted.
     */
    @Test
    void traderBlockRefusesVampireSellsToHunterAndSavesTheTrade() throws Exception {
        ServerLevel level = JobTestSupport.level();
        VillagerEntityMCA villager = JobTestSupport.spawnVillager();
        villager.getTraits().addTrait(Traits.get(ResourceLocation.parse("vampirism_mca_compat:hunter")).orElseThrow());
        // One offer: 20 emeralds for one bread, at most 12 uses, 1 villager XP per trade, and a
        // price multiplier of 0.05.
        villager.getOffers().add(new MerchantOffer(new ItemCost(Items.EMERALD, 20), new ItemStack(Items.BREAD), 12, 1, 0.05F));
        BlockPos pos = villager.blockPosition().offset(2, 0, 0);
        // Flag 3 both notifies neighbours and sends the change to clients, so the trader's block
        // entity exists when it is read on the next line.
        level.setBlock(pos, EasyVillagersMod.TRADER.get().defaultBlockState(), 3);
        TraderTileentityBase trader = (TraderTileentityBase) level.getBlockEntity(pos);

        ServerPlayer hunter = JobTestSupport.joinPlayer("TraderHunter", pos.getX(), pos.getY(), pos.getZ() + 1);
        JobTestSupport.setFaction(hunter, "vampirism:hunter");
        // A sneaking interaction picks the villager up as an item, which the assertion below finds
        // in hotbar slot 0; sneaking is turned off again so that later uses are plain clicks.
        hunter.setShiftKeyDown(true);
        hunter.interactOn(villager, InteractionHand.MAIN_HAND);
        hunter.setShiftKeyDown(false);
        ItemStack carried = hunter.getInventory().getItem(0);
        assertInstanceOf(VillagerItem.class, carried.getItem());
        hunter.setItemInHand(InteractionHand.MAIN_HAND, carried);
        // Using the villager item on the trader moves the villager into the block.
        use(hunter, pos);
        assertTrue(trader.hasVillager());

        ServerPlayer vampire = JobTestSupport.joinPlayer("TraderVampire", pos.getX(), pos.getY(), pos.getZ() - 1);
        JobTestSupport.setFaction(vampire, "vampirism:vampire");
        // The vampire's hand is empty. It clicks once standing and once sneaking, and each click
        // is refused: two blocked messages and no menu besides the player's own inventory.
        use(vampire, pos);
        vampire.setShiftKeyDown(true);
        use(vampire, pos);
        assertSame(vampire.inventoryMenu, vampire.containerMenu);
        assertEquals(List.of(text("mca_vamp_compat.trade.hunter_blocked.vampire"), text("mca_vamp_compat.trade.hunter_blocked.vampire")),
                vampire.getReceivedMessages().stream().map(Component::getString).toList());

        use(hunter, pos);
        MerchantMenu menu = assertInstanceOf(MerchantMenu.class, hunter.containerMenu);
        // The hunter's menu shows 17 emeralds for the first offer, while the stored villager below
        // still shows 20. The lower price is therefore only shown in the menu and is not saved
        // into the offer.
        assertEquals(17, menu.getOffers().getFirst().getCostA().getCount());
        menu.setSelectionHint(0);
        // Slot 0 takes the payment, and slot 2 is the result slot. Shift-moving slot 2 makes the
        // trade, and a non-empty return means the bread was taken.
        menu.getSlot(0).set(new ItemStack(Items.EMERALD, 17));
        menu.slotsChanged(hunter.getInventory());
        assertTrue(!menu.quickMoveStack(hunter, 2).isEmpty());
        hunter.closeContainer();

        // The villager is rebuilt from the block's item after the menu closes: one use and 1 XP
        // from the single trade, and the base cost still 20.
        Villager saved = VillagerItem.getVillager(level, trader.getVillager());
        assertEquals(1, saved.getOffers().getFirst().getUses());
        assertEquals(1, saved.getVillagerXp());
        assertEquals(20, saved.getOffers().getFirst().getCostA().getCount());

        // The altar of inspiration is refused for a hunter villager with a message. The block gets
        // no workstation and the stack keeps its single item.
        hunter.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.ALTAR_INSPIRATION.get()));
        use(hunter, pos);
        assertEquals(text("mca_vamp_compat.specialist.requires_vampire"), hunter.getReceivedMessages().getLast().getString());
        assertTrue(!trader.hasWorkstation());
        assertEquals(1, hunter.getMainHandItem().getCount());
        // The hunter table is accepted as a workstation, and the player gets the hunter-specialist
        // advancement.
        hunter.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.HUNTER_TABLE.get()));
        use(hunter, pos);
        assertSame(ModBlocks.HUNTER_TABLE.get(), trader.getWorkstation());
        assertTrue(hunter.getAdvancements().getOrStartProgress(
                hunter.server.getAdvancements().get(McaCompatAdvancements.HUNTER_SPECIALIST)).isDone());
    }

    /**
     * A vanilla villager with Vampirism's hunter-expert profession has no MCA hunter trait, so the
     * vampire gets the trade menu and receives no message.
     */
    @Test
    void plainVillagerWithAHunterProfessionTradesWithVampiresAsUsual() throws Exception {
        ServerLevel level = JobTestSupport.level();
        Villager plain = EntityType.VILLAGER.create(level);
        plain.setVillagerData(plain.getVillagerData().setProfession(ModVillage.HUNTER_EXPERT.get()));
        ItemStack stack = new ItemStack(EasyVillagersMod.VILLAGER.get());
        VillagerItem.setVillager(stack, plain);
        // No MCA villager is spawned here, so the trader goes at fixed coordinates instead of
        // beside one.
        BlockPos pos = new BlockPos(-30000, 64, -30000);
        level.setBlock(pos, EasyVillagersMod.TRADER.get().defaultBlockState(), 3);
        ((TraderTileentityBase) level.getBlockEntity(pos)).setVillager(stack);

        ServerPlayer vampire = JobTestSupport.joinPlayer("PlainTraderVampire", pos.getX(), pos.getY(), pos.getZ() - 1);
        JobTestSupport.setFaction(vampire, "vampirism:vampire");
        use(vampire, pos);
        assertInstanceOf(MerchantMenu.class, vampire.containerMenu);
        assertTrue(vampire.getReceivedMessages().isEmpty());
        vampire.closeContainer();
    }

    /**
     * Resolves a translation key to the same string that received messages are compared against.
     */
    private static String text(String key) {
        return Component.translatable(key).getString();
    }

    /**
     * Right-clicks the top face of the block at its centre with whatever the player holds in the
     * main hand, through the server-side game mode, as a real click would.
     */
    private static void use(ServerPlayer player, BlockPos pos) {
        player.gameMode.useItemOn(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }
}
