/*
 * Checks the Occult Arts book's registration, its place in MCA's creative tab and its recipe, then
 * uses it from each hand. The main-hand use runs on the host's own player, and the integrated
 * client must then show MCA's book screen. The `finally` block puts back the held item and clears
 * the screen. The off-hand use then runs on a freshly joined player and must neither consume the
 * action nor open a screen.
 */
package com.valdalix.mca_vampirism_compat.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdalix.mca_vampirism_compat.JobTestSupport;
import host.Host;
import java.util.List;
import net.conczin.mca.client.gui.ExtendedBookScreen;
import net.conczin.mca.registry.ItemsMCA;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** The Occult Arts book is registered, placed in MCA's tab, craftable, and opens the guide from the main hand only. */
class OccultArtsBookJobTest {
    /**
     * This one id names both the item and its recipe.
     */
    private static final ResourceLocation BOOK = ResourceLocation.fromNamespaceAndPath("mca_vamp_compat", "book_occult_arts");

    @Test
    void bookIsRegisteredAndOpensTheGuideOnlyFromTheMainHand() throws Exception {
        MinecraftServer server = Host.start();
        Item book = BuiltInRegistries.ITEM.get(BOOK);
        // The book does not stack.
        assertEquals(1, new ItemStack(book).getMaxStackSize());
        List<Item> tab = Host.mcaTabEntries().stream().map(entry -> entry.stack().getItem()).toList();
        // The book must sit directly after MCA's ancient cult book in the tab.
        assertEquals(tab.indexOf(ItemsMCA.BOOK_CULT_ANCIENT) + 1, tab.indexOf(book));
        assertTrue(server.getRecipeManager().byKey(BOOK).isPresent());

        // Main hand: the server sends the journal payload and the integrated client opens the 42-page guide.
        ServerPlayer dev = Host.player();
        Minecraft client = Minecraft.getInstance();
        // The host player's held item is saved so that the `finally` block can restore it after
        // the test.
        ItemStack held = dev.getItemInHand(InteractionHand.MAIN_HAND);
        try {
            dev.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(book));
            // A consumed result means the server accepted the main-hand use.
            assertTrue(book.use(dev.level(), dev, InteractionHand.MAIN_HAND).getResult().consumesAction());
            ExtendedBookScreen guide = assertInstanceOf(ExtendedBookScreen.class, client.screen);
            assertEquals(42, guide.getBook().getPageCount());
        } finally {
            dev.setItemInHand(InteractionHand.MAIN_HAND, held);
            // The screen is cleared so that the later null check only sees what the off-hand use
            // does.
            client.setScreen(null);
        }

        // Off hand: refused, the player is told to use the main hand, and nothing opens.
        ServerPlayer reader = JobTestSupport.joinPlayer("OffHandReader", 3000, 64, 3000);
        reader.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(book));
        // From the off hand the use is not consumed, and the last message asks the player to use
        // the main hand.
        assertFalse(book.use(reader.level(), reader, InteractionHand.OFF_HAND).getResult().consumesAction());
        assertEquals(Component.translatable("message.mca_vamp_compat.occult_arts.main_hand").getString(),
                reader.getReceivedMessages().getLast().getString());
        // The client screen cleared above must still be null, so the off-hand use opened nothing.
        assertEquals(null, client.screen);
    }
}
