/*
 * Client-side helpers that act on the currently open MCA InteractScreen: speak makes the villager
 * shown there say a phrase to the local player, and closeIfStillTalkingTo shuts that screen. Both
 * read the screen's villager through a mixin accessor and compare its entity UUID with the one
 * given. A packet meant for any other villager, or one arriving after the screen was left,
 * therefore does nothing.
 */
package com.valdalix.mca_vampirism_compat.network;

import com.valdalix.mca_vampirism_compat.mixin.client.InteractScreenAccessor;

import java.util.UUID;

import net.conczin.mca.client.gui.InteractScreen;
import net.conczin.mca.entity.VillagerLike;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class MissionDialogueClient {
    private MissionDialogueClient() {}

    public static void speak(UUID villagerId, Component phrase) {
        Minecraft client = Minecraft.getInstance();
        // Returns quietly when either argument is null, no local player exists yet, or the open
        // screen is not an InteractScreen, for example after the player has closed the dialogue.
        if (villagerId == null || phrase == null || client.player == null
                || !(client.screen instanceof InteractScreen screen)) {
            return;
        }

        VillagerLike<?> villager = ((InteractScreenAccessor) screen).mcaVampCompat$getVillager();
        // The pattern match also rejects a VillagerLike that is not an Entity, since only an
        // entity carries a UUID to compare.
        if (villager instanceof Entity entity && villagerId.equals(entity.getUUID())) {
            villager.sendChatMessage(phrase, client.player);
        }
    }

    public static void closeIfStillTalkingTo(UUID villagerId) {
        if (villagerId == null) {
            return;
        }

        Minecraft client = Minecraft.getInstance();
        if (client.screen instanceof InteractScreen screen
                && ((InteractScreenAccessor) screen).mcaVampCompat$getVillager() instanceof Entity villager
                && villagerId.equals(villager.getUUID())) {
            // Setting a null screen closes the dialogue and returns the player to the game.
            client.setScreen(null);
        }
    }
}
