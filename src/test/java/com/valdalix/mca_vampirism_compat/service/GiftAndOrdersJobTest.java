/*
 * Checks gifts and orders through MCA's interaction handler, with faction traits set through the
 * editor path. A hunter given a stake gains 15 hearts and keeps it, while a vampire villager
 * refuses bread and the giver keeps the bread. A vampire player's follow order to the hunter is
 * answered with a block message and changes nothing, while a hunter player's order is obeyed
 * without any block message.
 */
package com.valdalix.mca_vampirism_compat.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdalix.mca_vampirism_compat.JobTestSupport;
import de.teamlapen.vampirism.core.ModItems;
import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.MoveState;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Faction villagers' gift preferences come from the mod's item tags; enemy-faction players cannot give orders. */
class GiftAndOrdersJobTest {
    /**
     * getLast throws on an empty message list and the cast throws if the last message is not
     * translatable, so either case fails the test.
     */
    private static String lastKey(ServerPlayer player) {
        return ((TranslatableContents) player.getReceivedMessages().getLast().getContents()).getKey();
    }

    @Test
    void factionGiftsFollowTheTagsAndEnemyOrdersAreRefused() throws Exception {
        VillagerEntityMCA hunter = JobTestSupport.spawnVillager();
        JobTestSupport.editTraits(hunter, "vampirism_mca_compat:hunter");
        ServerPlayer human = JobTestSupport.joinPlayer("J27Human", hunter.getX() + 1, hunter.getY(), hunter.getZ());

        // A stake (hunter_favored_equipment_gifts) pleases the hunter: 15 hearts, the stake is given away.
        human.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.STAKE.get()));
        // handle returns true here even though the outcome is read from hearts and the hand.
        assertTrue(hunter.getInteractions().handle(human, "gift"));
        // The stake is a favoured gift worth exactly 15 hearts, and it leaves the player's hand.
        assertEquals(15, hunter.getVillagerBrain().getMemoriesForPlayer(human).getHearts());
        assertTrue(human.getMainHandItem().isEmpty());

        // Bread (vampire_rejected_gifts) is refused by a vampire villager and kept.
        VillagerEntityMCA vampire = JobTestSupport.spawnVillager();
        JobTestSupport.editTraits(vampire, "vampirism_mca_compat:vampire");
        ServerPlayer giver = JobTestSupport.joinPlayer("J27Giver", vampire.getX() + 1, vampire.getY(), vampire.getZ());
        JobTestSupport.setFaction(giver, "vampirism:vampire");
        giver.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BREAD));
        assertTrue(vampire.getInteractions().handle(giver, "gift"));
        assertEquals("mca_vamp_compat.gift.rejected.vampire", lastKey(giver));
        // The refused bread stays in the hand with its count still 1, and the vampire grants no
        // hearts.
        assertEquals(1, giver.getMainHandItem().getCount());
        assertEquals(0, vampire.getVillagerBrain().getMemoriesForPlayer(giver).getHearts());

        // The vampire player may not order the hunter to follow; a hunter player may.
        assertTrue(hunter.getInteractions().handle(giver, "follow"));
        assertEquals("mca_vamp_compat.command.blocked.enemy_faction", lastKey(giver));
        assertEquals(MoveState.MOVE, hunter.getVillagerBrain().getMoveState());
        ServerPlayer ally = JobTestSupport.joinPlayer("J27Hunter", hunter.getX() + 1, hunter.getY(), hunter.getZ());
        JobTestSupport.setFaction(ally, "vampirism:hunter");
        assertTrue(hunter.getInteractions().handle(ally, "follow"));
        assertEquals(MoveState.FOLLOW, hunter.getVillagerBrain().getMoveState());
        // No message under the block-message prefix reached the allied hunter player.
        assertFalse(ally.getReceivedMessages().stream().anyMatch(m -> m.getContents() instanceof TranslatableContents t
                && t.getKey().startsWith("mca_vamp_compat.command.blocked")));
    }
}
