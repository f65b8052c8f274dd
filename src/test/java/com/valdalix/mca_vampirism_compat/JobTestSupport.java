package com.valdalix.mca_vampirism_compat;

import com.mojang.authlib.GameProfile;

import de.teamlapen.vampirism.api.VampirismAPI;
import de.teamlapen.vampirism.api.entity.factions.IPlayableFaction;

import host.Host;

import java.util.UUID;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.relationship.AgeState;
import net.conczin.mca.registry.EntitiesMCA;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/** The started host and the plain inputs the job tests make: villagers, players, factions, ticks. */
public final class JobTestSupport {
    private static int nextSpot;

    private JobTestSupport() {
    }

    public static ServerLevel level() throws Exception {
        return Host.start().overworld();
    }

    /** An adult MCA villager added to the overworld at a spot of its own, far from the others. */
    public static VillagerEntityMCA spawnVillager() throws Exception {
        VillagerEntityMCA villager = EntitiesMCA.MALE_VILLAGER.create(level());
        villager.setAgeState(AgeState.ADULT);
        villager.moveTo(1000 + 40 * nextSpot++, 64, -1000);
        level().addFreshEntity(villager);
        return villager;
    }

    /** A player who joined the server, standing next to the given position. */
    public static ServerPlayer joinPlayer(String name, double x, double y, double z) throws Exception {
        ServerLevel level = level();
        ServerPlayer player = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), name),
                ClientInformation.createDefault());
        player.moveTo(x, y, z);
        level.getServer().getPlayerList().placeNewPlayer(player);
        return player;
    }

    /** Sets the player's Vampirism faction, e.g. "vampirism:vampire", "vampirism:hunter", "werewolves:werewolf". */
    public static void setFaction(Player player, String factionId) {
        IPlayableFaction<?> faction = (IPlayableFaction<?>) VampirismAPI.factionRegistry()
                .getFactionByID(ResourceLocation.parse(factionId));
        if (!VampirismAPI.factionPlayerHandler(player).setFactionAndLevel(faction, 1)) {
            throw new IllegalStateException("Could not set faction " + factionId);
        }
    }

    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            Host.tick();
        }
    }
}
