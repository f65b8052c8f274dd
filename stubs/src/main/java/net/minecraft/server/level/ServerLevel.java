// Stand-in for Minecraft's ServerLevel: a server dimension that ticks its entities and block entities,
// keeps points of interest and saved data, and knows its server and players.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final PoiManager poiManager = new PoiManager();
    private final DimensionDataStorage dataStorage;

    /** Creates the level and adds it to the server's levels under its dimension key. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false, server.registryAccess());
        this.server = server;
        this.dataStorage = new DimensionDataStorage(server.registryAccess());
        // Minecraft's constructor does not do this; the server adds each level to its map.
        server.forgeGetWorldMap().put(dimension, this);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public PoiManager getPoiManager() {
        return poiManager;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    @Override
    protected void onBlockStateChange(BlockPos pos, BlockState oldState, BlockState newState) {
        var oldType = PoiTypes.forState(oldState);
        var newType = PoiTypes.forState(newState);
        if (!oldType.equals(newType)) {
            // Minecraft copies the position with immutable() and defers both updates through
            // server.execute; here they apply at once.
            oldType.ifPresent(type -> poiManager.remove(pos));
            newType.ifPresent(type -> poiManager.add(pos, type));
        }
    }

    public Entity getEntity(UUID uuid) {
        return entityByUuid(uuid);
    }

    public Iterable<Entity> getAllEntities() {
        return entityList();
    }

    @Override
    public List<ServerPlayer> players() {
        // Built anew on each call; Minecraft returns the level's own live player list.
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entityList()) {
            if (entity instanceof ServerPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    /** Adds a joining player; like any entity it fires EntityJoinLevelEvent. */
    public void addNewPlayer(ServerPlayer player) {
        addFreshEntity(player);
    }

    /** One level tick: clocks, then each entity (wrapped in EntityTickEvent), then block entity tickers. */
    public void tick(BooleanSupplier hasTimeLeft) {
        // Minecraft's level tick also runs weather, scheduled ticks, chunks, raids and block
        // events, which this one skips.
        tickTime();
        for (Entity entity : entityList()) {
            if (entity.isRemoved() || entity.level() != this) {
                continue; // removed or moved away during this tick
            }
            if (!NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) {
                entity.tick();
                NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
            }
        }
        for (BlockEntity blockEntity : blockEntityList()) {
            if (!blockEntity.isRemoved()) {
                tickBlockEntity(blockEntity);
            }
        }
        purgeRemovedEntities();
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T blockEntity) {
        BlockState state = blockEntity.getBlockState();
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            // Looked up each tick; Minecraft makes the ticker once when the block entity is set
            // and keeps it.
            BlockEntityTicker<T> ticker = (BlockEntityTicker<T>) entityBlock.getTicker(this, state, blockEntity.getType());
            if (ticker != null) {
                ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
            }
        }
    }

    /** Particles go to every player of this level within 32 blocks; each receiver keeps what it was sent. */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
            double xDist, double yDist, double zDist, double speed) {
        int receivers = 0;
        for (ServerPlayer player : players()) {
            if (sendParticles(player, type, false, x, y, z, count, xDist, yDist, zDist, speed)) {
                receivers++;
            }
        }
        return receivers;
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T type, boolean longDistance,
            double x, double y, double z, int count, double xDist, double yDist, double zDist, double speed) {
        double range = longDistance ? 512.0 : 32.0;
        if (player.level() != this || player.distanceToSqr(x, y, z) >= range * range) {
            return false;
        }
        player.receiveParticles(type, x, y, z);
        return true;
    }
}
