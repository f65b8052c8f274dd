package com.valdalix.mca_vampirism_compat.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdalix.mca_vampirism_compat.JobTestSupport;
import com.valdalix.mca_vampirism_compat.network.MissionJournalRequest;
import host.Host;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import net.conczin.mca.client.gui.ExtendedBookScreen;
import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.resources.Dialogues;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Occult Arts book opens the guide and its missions tab, one accepted mission a page; the client's journal
 * requests are throttled and checked on the server. Runs as the integrated client's player "Dev".
 */
class JournalJobTest {
    // Screen spots on the 427x240 window (the book is 192 wide, centred): the tab, the track link and the arrows.
    private static final int[] MISSIONS_TAB = {290, 45};
    private static final int[] TRACK = {210, 150};
    private static final int[] NEXT = {240, 164};
    private static final int[] PREVIOUS = {170, 164};
    /**
     * Static across tests. Each mission gets its own village 300 blocks further south: the third
     * is at z=30600.
     */
    private static int nextVillage;

    /**
     * The integrated client shares the process with the server, so screens can be read straight
     * after server-side actions.
     */
    private final Minecraft client = Minecraft.getInstance();
    private ServerPlayer dev;
    private ItemStack held;
    private double[] home;
    private final List<VillagerEntityMCA> requesters = new ArrayList<>();

    @BeforeEach
    void holdTheBook() throws Exception {
        JobTestSupport.level();
        dev = Host.player();
        held = dev.getMainHandItem();
        home = new double[] {dev.getX(), dev.getY(), dev.getZ()};
    }

    /** Dev gives up the favors again (walking to each requester), so the next test starts with none. */
    @AfterEach
    void restoreDev() {
        for (VillagerEntityMCA requester : requesters) {
            dev.moveTo(requester.getX() - 3, 64, requester.getZ() + 1);
            Dialogues.getInstance().selectAnswer(requester, dev, "occult_favor_active", "cancel");
        }
        dev.setItemInHand(InteractionHand.MAIN_HAND, held);
        dev.moveTo(home[0], home[1], home[2]);
        client.setScreen(null);
    }

    /** Dev walks into a new hunter village, accepts the favor of the named hunter there, and walks home. */
    private VillagerEntityMCA acceptMission(String name) throws Exception {
        // Dev must stand inside the village while answering, so each mission gets a new one.
        BlockPos totem = new BlockPos(-31000, 64, 30000 + 300 * nextVillage++);
        JobTestSupport.totemVillage(totem, "vampirism:hunter");
        VillagerEntityMCA villager = JobTestSupport.spawnVillager();
        villager.moveTo(totem.getX() + 4, 64, totem.getZ());
        // A long name wraps over several lines, so a page holds more text than fits and scrolls.
        villager.setCustomName(Component.literal(name + " of the Lantern Lodge, keeper of the old mill road"));
        JobTestSupport.editTraits(villager, "vampirism_mca_compat:hunter");
        dev.moveTo(totem.getX() + 1, 64, totem.getZ() + 1);
        // The offer must come first; accept answers the pending offer.
        Dialogues.getInstance().selectAnswer(villager, dev, "main", "occult_favor_offer");
        Dialogues.getInstance().selectAnswer(villager, dev, "occult_favor_pending", "accept");
        dev.moveTo(home[0], home[1], home[2]);
        requesters.add(villager);
        return villager;
    }

    private void openMissionsTab() {
        Item book = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("mca_vamp_compat", "book_occult_arts"));
        dev.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(book));
        book.use(dev.level(), dev, InteractionHand.MAIN_HAND);
        // 42 pages confirms the guide opened and not some other book screen.
        assertEquals(42, assertInstanceOf(ExtendedBookScreen.class, client.screen).getBook().getPageCount());
        click(MISSIONS_TAB);
        assertInstanceOf(MissionJournalScreen.class, client.screen);
    }

    private void click(int[] spot) {
        // Button 0 is the left button.
        client.screen.mouseClicked(spot[0], spot[1], 0);
    }

    private List<GuiGraphics.Text> shown() {
        // Renders with the mouse at 0,0 and returns the text lines the render drew.
        GuiGraphics graphics = new GuiGraphics();
        client.screen.render(graphics, 0, 0, 0.0F);
        return graphics.texts;
    }

    private boolean shows(String text) {
        // A prefix match, so "Track" does not match "Untrack", while "Page 1 of 2" still matches
        // its whole line.
        return shown().stream().anyMatch(line -> line.text().startsWith(text));
    }

    @Test
    void missionsTabShowsOneAcceptedMissionAPage() throws Exception {
        acceptMission("Alda");
        acceptMission("Bram");
        openMissionsTab();
        assertTrue(shows("Requested by Alda") && shows("Page 1 of 2"));

        // The next page is asked for at once, but page turns are served once per 20 ticks: the journal's own
        // refresh brings it. Bram's favor, accepted last, is the tracked one.
        click(NEXT);
        assertTrue(shows("Requested by Alda"));
        JobTestSupport.tick(20);
        assertTrue(shows("Requested by Bram") && shows("Page 2 of 2") && shows("Untrack"));

        // Waits out the 4-tick selection throttle before the track click.
        JobTestSupport.tick(4);
        click(TRACK);
        assertTrue(shows("Track"));
        // 20 ticks since the last page turn, so PREVIOUS is served at once.
        JobTestSupport.tick(20);
        click(PREVIOUS);
        assertTrue(shows("Requested by Alda"));
        click(TRACK);
        assertTrue(shows("Track"), "a selection within 4 ticks of the last request is dropped");
        JobTestSupport.tick(4);
        click(TRACK);
        assertTrue(shows("Untrack"));

        // The text overflows the page: the wheel scrolls it up.
        float top = shown().stream().filter(line -> line.text().startsWith("Dimension:")).findFirst().orElseThrow().y();
        // A negative wheel amount moves the text up, to a smaller y.
        client.screen.mouseScrolled(200, 100, 0, -1);
        assertTrue(shown().stream().anyMatch(line -> line.text().startsWith("Dimension:") && line.y() < top));
    }

    @Test
    void journalRequestsNeedTheirSessionAndTheHeldBook() throws Exception {
        acceptMission("Cora");
        acceptMission("Dorn");
        openMissionsTab();
        // Lets the first page arrive before the checks below.
        JobTestSupport.tick(20);

        // A request with a made-up session is ignored by the server.
        PacketDistributor.sendToServer(new MissionJournalRequest(new Random().nextLong(), 1, false, null));
        assertTrue(shows("Requested by Cora"));

        // Without the book in hand the server answers nothing, and the client closes the journal.
        dev.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        click(NEXT);
        // Nothing changes before a tick has passed.
        assertTrue(shows("Requested by Cora"));
        JobTestSupport.tick(1);
        assertNull(client.screen);
    }
}
