package com.valdalix.mca_vampirism_compat.mission;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdalix.mca_vampirism_compat.JobTestSupport;
import host.Host;
import java.util.List;
import net.conczin.mca.client.gui.InteractScreen;
import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.network.Network;
import net.conczin.mca.network.s2c.InteractionDialogueResponse;
import net.conczin.mca.registry.EntitiesMCA;
import net.conczin.mca.resources.Dialogues;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

/**
 * The mission's lines in MCA's talk screen, which closes when the server says so, and the tracked target's
 * glow on the client, gone when the mission ends or the player leaves the world. Runs as the client's player "Dev".
 */
class HighlightJobTest {
    private final Minecraft client = Minecraft.getInstance();

    /**
     * The name is set so the villager's spoken lines start with a known prefix, such as "Ilse: ".
     */
    private static VillagerEntityMCA hunter(BlockPos totem, String name) throws Exception {
        JobTestSupport.totemVillage(totem, "vampirism:hunter");
        VillagerEntityMCA villager = JobTestSupport.spawnVillager();
        villager.moveTo(totem.getX() + 4, 64, totem.getZ());
        villager.setCustomName(Component.literal(name));
        JobTestSupport.editTraits(villager, "vampirism_mca_compat:hunter");
        return villager;
    }

    /** The client's own copy of a server entity: same UUID, in a client-side level. */
    private static VillagerEntityMCA clientCopy(VillagerEntityMCA villager) {
        // Only the UUID is shared with the server entity. Any glow the copy shows must therefore
        // come from client-side state keyed by that UUID.
        Level clientLevel = new Level(Level.OVERWORLD, true, villager.level().registryAccess()) {
        };
        VillagerEntityMCA copy = EntitiesMCA.MALE_VILLAGER.create(clientLevel);
        copy.setUUID(villager.getUUID());
        return copy;
    }

    /**
     * Renders the current screen into fresh graphics and returns every string drawn, so assertions
     * can check the dialogue text.
     */
    private List<String> screenText() {
        GuiGraphics graphics = new GuiGraphics();
        client.screen.render(graphics, 0, 0, 0.0F);
        return graphics.texts.stream().map(GuiGraphics.Text::text).toList();
    }

    @Test
    void missionTalkShowsInMcaScreenAndTheTrackedTargetGlowsUntilItEnds() throws Exception {
        ServerLevel level = JobTestSupport.level();
        ServerPlayer dev = Host.player();
        // Dev's position is saved because the test moves the shared player, and the finally block
        // puts it back.
        double[] home = {dev.getX(), dev.getY(), dev.getZ()};
        Dialogues dialogues = Dialogues.getInstance();
        try {
            // The second village is 300 blocks further along z, which keeps the two totems'
            // villages apart.
            BlockPos totem = new BlockPos(-32000, 64, 30000);
            VillagerEntityMCA ilse = hunter(totem, "Ilse");
            dev.moveTo(totem.getX() + 1, 64, totem.getZ() + 1);

            // Talking through MCA's screen: the favor answer, the request spoken by the villager, the screen closed
            // by the server once the favor is accepted.
            dev.interactOn(ilse, InteractionHand.MAIN_HAND);
            assertInstanceOf(InteractScreen.class, client.screen);
            // MCA's "talk" button starts the conversation: the server sends the main question and its answers.
            Network.sendToPlayer(new InteractionDialogueResponse(dialogues.getQuestion("main"), dev, ilse), dev);
            assertTrue(screenText().contains("Do you need a favor?"));
            dialogues.selectAnswer(ilse, dev, "main", "occult_favor_offer");
            assertTrue(screenText().containsAll(List.of("I will help.", "Not now.")));
            String request = dev.getReceivedMessages().getLast().getString();
            // The request arrives as chat in the villager's voice and ends with the heart reward.
            assertTrue(request.startsWith("Ilse: ") && request.endsWith(" hearts."), request);
            dialogues.selectAnswer(ilse, dev, "occult_favor_pending", "accept");
            assertTrue(dev.getReceivedMessages().getLast().getString().startsWith("Ilse: Thank you."));
            assertNull(client.screen);

            // The tracked target glows on the client only; cancelling the favor switches it off.
            VillagerEntityMCA seen = clientCopy(ilse);
            assertTrue(seen.isCurrentlyGlowing());
            // The server-side entity itself never glows, so the highlight is client-only.
            assertFalse(ilse.isCurrentlyGlowing());
            dialogues.selectAnswer(ilse, dev, "occult_favor_active", "cancel");
            assertFalse(seen.isCurrentlyGlowing());

            // Leaving the world drops every highlight.
            BlockPos second = new BlockPos(-32000, 64, 30300);
            VillagerEntityMCA jost = hunter(second, "Jost");
            dev.moveTo(second.getX() + 1, 64, second.getZ() + 1);
            dialogues.selectAnswer(jost, dev, "main", "occult_favor_offer");
            dialogues.selectAnswer(jost, dev, "occult_favor_pending", "accept");
            VillagerEntityMCA jostSeen = clientCopy(jost);
            assertTrue(jostSeen.isCurrentlyGlowing());
            // Disconnecting clears every highlight and leaves the client without its player and
            // level. Both are put back before Jost's mission is cancelled, so it does not linger.
            client.disconnect();
            assertFalse(jostSeen.isCurrentlyGlowing());
            client.player = dev;
            client.level = level;
            dialogues.selectAnswer(jost, dev, "occult_favor_active", "cancel");
        } finally {
            client.player = dev;
            client.level = level;
            client.setScreen(null);
            dev.moveTo(home[0], home[1], home[2]);
        }
    }
}
