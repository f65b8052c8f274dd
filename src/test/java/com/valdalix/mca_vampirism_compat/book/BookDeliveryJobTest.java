package com.valdalix.mca_vampirism_compat.book;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdalix.mca_vampirism_compat.JobTestSupport;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import org.junit.jupiter.api.Test;

/** A player entering an eligible faction village gets the Occult Arts book once, with the advancement and the recipe. */
class BookDeliveryJobTest {
    /**
     * Sums stack sizes over every inventory slot, so two books in one stack count as 2.
     */
    private static int books(ServerPlayer player) {
        Item book = BuiltInRegistries.ITEM.get(OccultVillageBookDeliveryService.BOOK_ITEM_ID);
        Inventory inventory = player.getInventory();
        int count = 0;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            count += inventory.getItem(slot).is(book) ? inventory.getItem(slot).getCount() : 0;
        }
        return count;
    }

    @Test
    void enteringAFactionVillageDeliversTheBookOnce() throws Exception {
        // Far out and 300 blocks west of the player's start, keeping this village clear of others.
        BlockPos totem = new BlockPos(-30000, 64, 31200);
        JobTestSupport.totemVillage(totem, "vampirism:vampire");
        ServerPlayer visitor = JobTestSupport.joinPlayer("BookVisitor", totem.getX() - 300, 64, totem.getZ());
        AdvancementHolder discovery = visitor.server.getAdvancements().get(OccultVillageBookDeliveryService.ADVANCEMENT_ID);

        // Outside the village nothing happens; inside, the player's tick delivers the book.
        JobTestSupport.tick(40);
        assertEquals(0, books(visitor));
        visitor.moveTo(totem.getX() + 3, 64, totem.getZ() + 3);
        JobTestSupport.tick(40);
        assertEquals(1, books(visitor));
        assertTrue(visitor.getAdvancements().getOrStartProgress(discovery).isDone());
        assertTrue(visitor.hasRecipe(OccultVillageBookDeliveryService.RECIPE_ID));

        // Having the advancement, the player gets no other book, even after giving this one away.
        visitor.getInventory().clearContent();
        // Twice the delivery wait, so a second delivery would have shown by now.
        JobTestSupport.tick(80);
        assertEquals(0, books(visitor));
    }
}
