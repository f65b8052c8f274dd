// Stand-in for Minecraft's ServerPlayer: a player (connected once logged in) on a server level with game mode, advancements and recipes.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    /** Set when the player logs in through the PlayerList; null for a player that never joined. */
    public ServerGamePacketListenerImpl connection;
    public final MinecraftServer server;
    private final Set<ResourceLocation> knownRecipes = new HashSet<>();
    private GameType gameMode = GameType.SURVIVAL;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation clientInformation) {
        super(level, BlockPos.ZERO, 0.0F, profile);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public PlayerAdvancements getAdvancements() {
        return server.getPlayerList().getPlayerAdvancements(this);
    }

    public boolean setGameMode(GameType gameMode) {
        if (this.gameMode == gameMode) {
            return false;
        }
        this.gameMode = gameMode;
        getAbilities().instabuild = gameMode == GameType.CREATIVE;
        getAbilities().invulnerable = gameMode == GameType.CREATIVE || gameMode == GameType.SPECTATOR;
        return true;
    }

    @Override
    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    @Override
    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    /** Unlocks the recipes among the ids that the server's recipe manager knows. */
    public void awardRecipesByKey(List<ResourceLocation> recipes) {
        for (ResourceLocation id : recipes) {
            if (server.getRecipeManager().byKey(id).isPresent()) {
                knownRecipes.add(id);
            }
        }
    }

    /** Whether a recipe was awarded to this player (the game asks its recipe book). */
    public boolean hasRecipe(ResourceLocation recipe) {
        return knownRecipes.contains(recipe);
    }
}
