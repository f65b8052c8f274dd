/*
 * Starts the test host once and checks that the mod's startup left its traces in the registries,
 * the capability system, the network layer, the trait table and the command dispatcher. Entities
 * are created without being added to the level, because only their capability attachment matters.
 * Payloads are pushed through NetworkRegistry.deliver, and the client highlight state is then read
 * to confirm that at least one handler really ran.
 */
package com.valdalix.mca_vampirism_compat;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdalix.mca_vampirism_compat.capability.ModCapabilities;
import com.valdalix.mca_vampirism_compat.mission.MissionHighlightClientState;
import com.valdalix.mca_vampirism_compat.network.EasyVillagersCycleStatePayload;
import com.valdalix.mca_vampirism_compat.network.MissionDialogueClosePayload;
import com.valdalix.mca_vampirism_compat.network.MissionDialogueSpeechPayload;
import com.valdalix.mca_vampirism_compat.network.MissionHighlightPayload;
import com.valdalix.mca_vampirism_compat.network.MissionJournalPayload;
import com.valdalix.mca_vampirism_compat.network.MissionJournalRequest;
import host.Host;
import java.util.List;
import java.util.UUID;
import net.conczin.mca.entity.ai.Traits;
import net.conczin.mca.registry.EntitiesMCA;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntityType;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;

/** The mod's start on the host registers its item, POIs, capability, payloads, traits and game-bus handlers. */
class ModStartTest {
    private static ResourceLocation id(String namespace, String path) {
        return ResourceLocation.fromNamespaceAndPath(namespace, path);
    }

    @Test
    void modStartRegistersEverything() throws Exception {
        MinecraftServer server = Host.start();
        var level = server.overworld();

        // Item and POI ids live under mca_vamp_compat, while the trait ids checked below live
        // under vampirism_mca_compat.
        assertTrue(BuiltInRegistries.ITEM.containsKey(id("mca_vamp_compat", "book_occult_arts")));
        for (String poi : List.of("vampire_specialist_altar", "hunter_specialist_table", "werewolf_specialist_altar")) {
            // The POI name is passed as the assertion message, so a failure names the missing
            // type.
            assertTrue(BuiltInRegistries.POINT_OF_INTEREST_TYPE.containsKey(id("mca_vamp_compat", poi)), poi);
        }

        // Both MCA villager types carry the capability straight after create, before they are
        // added to any level.
        assertTrue(ModCapabilities.get(EntitiesMCA.MALE_VILLAGER.create(level)).isPresent());
        assertTrue(ModCapabilities.get(EntitiesMCA.FEMALE_VILLAGER.create(level)).isPresent());
        // A vanilla villager gets none, which shows the attachment is limited to MCA types.
        assertFalse(ModCapabilities.get(EntityType.VILLAGER.create(level)).isPresent());

        // Each payload goes through its registered codec and handler; an unregistered one would throw.
        UUID villager = UUID.randomUUID();
        var player = Host.player();
        assertDoesNotThrow(() -> {
            NetworkRegistry.deliver(true, new MissionHighlightPayload(villager, true), player);
            NetworkRegistry.deliver(true, new EasyVillagersCycleStatePayload(1, true), player);
            NetworkRegistry.deliver(true, new MissionDialogueSpeechPayload(villager, Component.literal("Hi")), player);
            NetworkRegistry.deliver(true, new MissionDialogueClosePayload(villager), player);
            // Minimal values (zeros, null, empty list) are enough, because only encoding and
            // dispatch are being exercised.
            NetworkRegistry.deliver(true, new MissionJournalPayload(0L, false, 0, 0, null, false, List.of()), player);
            // Only the journal request passes false as the first argument.
            NetworkRegistry.deliver(false, new MissionJournalRequest(0L, 0, false, null), player);
        });
        // The highlight payload's handler marked this UUID, so delivery reached the handler and
        // not only the codec.
        assertTrue(MissionHighlightClientState.isHighlighted(villager));

        for (String trait : List.of("vampire", "hunter", "werewolf")) {
            assertTrue(Traits.get(id("vampirism_mca_compat", trait)).isPresent(), trait);
        }

        // Checks only that the root literal was registered on the server's dispatcher; the
        // subcommands are not walked.
        assertNotNull(server.getCommands().getDispatcher().getRoot().getChild("mca_vamp_compat"));
    }
}
