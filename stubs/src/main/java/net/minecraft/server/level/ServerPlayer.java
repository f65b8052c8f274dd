// Stand-in for Minecraft's ServerPlayer: a player (connected once logged in) on a server level with game mode, advancements and recipes; the source of its own commands' feedback.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.OptionalInt;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.commands.CommandSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player implements CommandSource {
    /** Set when the player logs in through the PlayerList; null for a player that never joined. */
    public ServerGamePacketListenerImpl connection;
    public final MinecraftServer server;
    private final Set<ResourceLocation> knownRecipes = new HashSet<>();
    private GameType gameType = GameType.SURVIVAL;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private final List<ParticleOptions> receivedParticles = new ArrayList<>();
    private final List<Vec3> receivedParticlePositions = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation clientInformation) {
        // The client information is ignored here, while Minecraft keeps it on the player.
        super(level, BlockPos.ZERO, 0.0F, profile);
        this.server = server;
    }

    @Override
    public boolean acceptsSuccess() {
        return true;
    }

    @Override
    public boolean acceptsFailure() {
        return true;
    }

    @Override
    public boolean shouldInformAdmins() {
        return true;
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
        if (this.gameType == gameMode) {
            return false;
        }
        // Unlike in Minecraft, only instabuild and invulnerable follow the mode here, and mayfly
        // and flying are left unchanged.
        this.gameType = gameMode;
        getAbilities().instabuild = gameMode == GameType.CREATIVE;
        getAbilities().invulnerable = gameMode == GameType.CREATIVE || gameMode == GameType.SPECTATOR;
        return true;
    }

    @Override
    public boolean isSpectator() {
        return gameType == GameType.SPECTATOR;
    }

    @Override
    public boolean isCreative() {
        return gameType == GameType.CREATIVE;
    }

    /** The menu opens on the server; the integrated client's player also gets its screen, as the open-screen packet does. */
    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        OptionalInt containerId = super.openMenu(provider);
        Minecraft client = Minecraft.getInstance();
        // Only a merchant menu gets a client screen here, while Minecraft sends the open-screen
        // packet for any menu.
        if (containerId.isPresent() && client.player == this && containerMenu instanceof MerchantMenu menu) {
            client.setScreen(new MerchantScreen(menu, getInventory(), provider.getDisplayName()));
        }
        return containerId;
    }

    /** Closing on the server closes the client's screen of that menu too (the container-close packet). */
    @Override
    public void closeContainer() {
        AbstractContainerMenu closing = containerMenu;
        super.closeContainer();
        Minecraft client = Minecraft.getInstance();
        if (client.player == this && client.screen instanceof AbstractContainerScreen<?> screen && screen.getMenu() == closing) {
            client.setScreen(null);
        }
    }

    /** Unlocks the recipes among the ids that the server's recipe manager knows. */
    public void awardRecipesByKey(List<ResourceLocation> recipes) {
        for (ResourceLocation id : recipes) {
            if (server.getRecipeManager().byKey(id).isPresent()) {
                knownRecipes.add(id);
            }
        }
    }

    /** A particle packet the server sent to this player. */
    void receiveParticles(ParticleOptions particles, double x, double y, double z) {
        receivedParticles.add(particles);
        receivedParticlePositions.add(new Vec3(x, y, z));
    }

    /** Every particle sent to this player, in order. */
    public List<ParticleOptions> getReceivedParticles() {
        return Collections.unmodifiableList(receivedParticles);
    }

    /** Where each received particle was sent, in the same order as getReceivedParticles. */
    public List<Vec3> getReceivedParticlePositions() {
        return Collections.unmodifiableList(receivedParticlePositions);
    }

    /** Whether a recipe was awarded to this player (the game asks its recipe book). */
    public boolean hasRecipe(ResourceLocation recipe) {
        return knownRecipes.contains(recipe);
    }
}
