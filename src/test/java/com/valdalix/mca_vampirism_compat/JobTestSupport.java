package com.valdalix.mca_vampirism_compat;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.mojang.authlib.GameProfile;

import de.teamlapen.vampirism.api.VampirismAPI;
import de.teamlapen.vampirism.api.entity.factions.IFaction;
import de.teamlapen.vampirism.api.entity.factions.IPlayableFaction;
import de.teamlapen.vampirism.blockentity.TotemBlockEntity;
import de.teamlapen.vampirism.core.ModBlocks;

import host.Host;

import java.util.UUID;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.relationship.AgeState;
import net.conczin.mca.registry.EntitiesMCA;
import net.conczin.mca.server.world.data.VillageManager;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.config.ConfigTracker;

/** The started host and the plain inputs the job tests make: villagers, players, factions, ticks. */
public final class JobTestSupport {
    /**
     * Static, so it keeps growing across all tests in one run. Each villager lands 40 blocks
     * further east: the third one is at x=1080.
     */
    private static int nextSpot;

    private JobTestSupport() {
    }

    public static ServerLevel level() throws Exception {
        return Host.start().overworld();
    }

    /** An adult MCA villager added to the overworld at a spot of its own, far from the others. */
    public static VillagerEntityMCA spawnVillager() throws Exception {
        VillagerEntityMCA villager = EntitiesMCA.MALE_VILLAGER.create(level());
        // Made an adult before it is added to the level.
        villager.setAgeState(AgeState.ADULT);
        villager.moveTo(1000 + 40 * nextSpot++, 64, -1000);
        level().addFreshEntity(villager);
        return villager;
    }

    /** A player who joined the server, standing next to the given position. */
    public static ServerPlayer joinPlayer(String name, double x, double y, double z) throws Exception {
        ServerLevel level = level();
        // A fresh random UUID per call, so reusing a name still makes a new player.
        ServerPlayer player = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), name),
                ClientInformation.createDefault());
        player.moveTo(x, y, z);
        // Runs the server's normal login handling for the player.
        level.getServer().getPlayerList().placeNewPlayer(player);
        return player;
    }

    /** Sets the player's Vampirism faction, e.g. "vampirism:vampire", "vampirism:hunter", "werewolves:werewolf". */
    public static void setFaction(Player player, String factionId) {
        // A faction that is not playable fails this cast.
        IPlayableFaction<?> faction = (IPlayableFaction<?>) VampirismAPI.factionRegistry()
                .getFactionByID(ResourceLocation.parse(factionId));
        // Faction level 1. A refused change throws so the test fails here rather than later.
        if (!VampirismAPI.factionPlayerHandler(player).setFactionAndLevel(faction, 1)) {
            throw new IllegalStateException("Could not set faction " + factionId);
        }
    }

    /**
     * Edits one value of the mod's common config file, e.g. ("vampire.conversionChanceOnBite", 1.0), and reloads
     * the configs as the loader does on a file change. Returns the old value (pass it back to restore).
     */
    public static Object setConfig(String path, Object value) throws Exception {
        // Starts the host first, so the loader's config directory is set.
        level();
        Object old;
        try (CommentedFileConfig file = CommentedFileConfig.builder(ConfigTracker.INSTANCE.getConfigDir()
                .resolve("mca_vamp_compat-common.toml"), TomlFormat.instance()).sync().preserveInsertionOrder().build()) {
            file.load();
            // Returns the previous value, which the caller passes back to restore it.
            old = file.set(path, value);
            file.save();
        }
        // Without the reload, the mod keeps the values it loaded at start.
        ConfigTracker.INSTANCE.reloadConfigs();
        return old;
    }

    /**
     * A Vampirism village as the game has it: a hunter table (a village POI) two blocks east of the totem and,
     * above a totem base, the totem top with its block entity, inside an MCA village of one building (±24 around
     * the totem); the totem is then captured by the faction, e.g. "vampirism:vampire". Vampirism's own area is
     * the POI's box grown by 20 (x/z) and 10 (y).
     */
    public static TotemBlockEntity totemVillage(BlockPos totemPos, String factionId) throws Exception {
        ServerLevel level = level();
        // One building spanning 48 blocks in x and z and 12 in y around the totem.
        VillageManager.get(level).addBuilding(totemPos.offset(-24, -4, -24), totemPos.offset(24, 8, 24));
        // The POI block box grown by 20 and 10 gives, for a totem at (0, 64, 0), x from -18 to 23
        // and y from 54 to 75.
        level.setBlockAndUpdate(totemPos.offset(2, 0, 0), ModBlocks.HUNTER_TABLE.get().defaultBlockState());
        level.setBlockAndUpdate(totemPos.below(), ModBlocks.TOTEM_BASE.get().defaultBlockState());
        level.setBlockAndUpdate(totemPos, ModBlocks.TOTEM_TOP.get().defaultBlockState());
        // Only the top block carries the block entity; the base just sits below it.
        TotemBlockEntity totem = (TotemBlockEntity) level.getBlockEntity(totemPos);
        IFaction<?> faction = VampirismAPI.factionRegistry().getFactionByID(ResourceLocation.parse(factionId));
        if (!totem.initiateCapture(faction)) {
            throw new IllegalStateException("The totem at " + totemPos + " could not be captured");
        }
        // Finishes the capture at once instead of over game time.
        totem.completeCapture(true);
        return totem;
    }

    /** MCA's editor saving the villager with these traits, e.g. "vampirism_mca_compat:vampire"; none = no traits. */
    public static void editTraits(VillagerEntityMCA villager, String... traitIds) {
        // Each id becomes a true flag. No ids gives an empty Traits tag, which clears the traits.
        CompoundTag traits = new CompoundTag();
        for (String id : traitIds) {
            traits.putBoolean(id, true);
        }
        CompoundTag data = new CompoundTag();
        data.put("Traits", traits);
        villager.readAdditionalSaveDataForEditor(data);
    }

    /**
     * Each step is one server tick; zero or a negative count does nothing.
     */
    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            Host.tick();
        }
    }
}
