// Stand-in for Minecraft's Level: one dimension's blocks, block entities, entities, time, weather and daylight.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalLong;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.PlayLevelSoundEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final RegistryAccess registryAccess;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<java.util.UUID, Entity> entities = new LinkedHashMap<>();
    private long gameTime;
    private long dayTime;
    private float rainLevel;
    private float thunderLevel;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide, RegistryAccess registryAccess) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.registryAccess = registryAccess;
        this.dimensionType = NETHER.equals(dimension) ? new DimensionType(OptionalLong.of(18000L), false, true, 0, 256)
                : END.equals(dimension) ? new DimensionType(OptionalLong.of(6000L), false, false, 0, 256)
                : new DimensionType(OptionalLong.empty(), true, false, -64, 384);
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(path));
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public DimensionType dimensionType() {
        return dimensionType;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public RandomSource getRandom() {
        return random;
    }

    public MinecraftServer getServer() {
        return null;
    }

    // Time and daylight

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    /** Advances the clocks by one tick; a dimension with a fixed time keeps its day time. */
    protected void tickTime() {
        gameTime++;
        // The doDaylightCycle game rule is not consulted, unlike the game.
        if (!dimensionType.hasFixedTime()) {
            dayTime++;
        }
    }

    /** 0 in full daylight up to 11 at night; rain and thunder darken the sky further. */
    public int getSkyDarken() {
        // Worked out on each call, where the game caches it once per tick.
        double sun = 0.5 + 2.0 * Math.max(-0.25, Math.min(0.25, Math.cos(dimensionType.timeOfDay(dayTime) * Math.PI * 2)));
        double rain = 1.0 - rainLevel * 5.0 / 16.0;
        double thunder = 1.0 - rainLevel * thunderLevel * 5.0 / 16.0;
        return (int) ((1.0 - sun * rain * thunder) * 11.0);
    }

    public boolean isDay() {
        return !dimensionType.hasFixedTime() && getSkyDarken() < 4;
    }

    public boolean isRaining() {
        return rainLevel > 0.2F;
    }

    public void setRainLevel(float rainLevel) {
        this.rainLevel = Math.max(0.0F, Math.min(1.0F, rainLevel));
    }

    public void setThunderLevel(float thunderLevel) {
        this.thunderLevel = Math.max(0.0F, Math.min(1.0F, thunderLevel));
    }

    public boolean isRainingAt(BlockPos pos) {
        // Biome and heightmap are not checked, unlike the game, so a desert spot under open sky
        // counts as raining.
        return isRaining() && canSeeSky(pos);
    }

    // Blocks

    public int getMinBuildHeight() {
        return dimensionType.minY();
    }

    public int getMaxBuildHeight() {
        return dimensionType.minY() + dimensionType.height();
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight();
    }

    /** Every chunk of this level stays loaded: there is no chunk streaming here. */
    public boolean hasChunkAt(BlockPos pos) {
        return true;
    }

    /** Sky light reaches a position when the dimension has sky light and no occluding block is above it. */
    public boolean canSeeSky(BlockPos pos) {
        if (!dimensionType.hasSkyLight()) {
            return false;
        }
        // Only occluding blocks count; the game uses sky light, which water or leaves above also
        // lower.
        for (Map.Entry<BlockPos, BlockState> entry : blocks.entrySet()) {
            BlockPos other = entry.getKey();
            if (other.getX() == pos.getX() && other.getZ() == pos.getZ() && other.getY() > pos.getY()
                    && entry.getValue().canOcclude()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Outside build height this gives air, where the game gives void air.
        BlockState state = isOutsideBuildHeight(pos) ? null : blocks.get(pos);
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    /** Places a state; flags are accepted for the real signature but neighbours and clients are not updated. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) {
            return false;
        }
        BlockPos key = pos.immutable();
        BlockState old = getBlockState(key);
        if (old == state) {
            return false;
        }
        if (state.isAir()) {
            blocks.remove(key);
        } else {
            blocks.put(key, state);
        }
        // Neither state's onRemove nor onPlace is called, unlike the game.
        if (old.getBlock() != state.getBlock() || !state.hasBlockEntity()) {
            removeBlockEntity(key);
        }
        if (state.getBlock() instanceof EntityBlock entityBlock && !blockEntities.containsKey(key)) {
            BlockEntity created = entityBlock.newBlockEntity(key, state);
            if (created != null) {
                setBlockEntity(created);
            }
        }
        onBlockStateChange(key, old, state);
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    /** Sends a block change to the clients watching it; this level has no clients attached. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** Called after a position's state changed; the server level keeps its points of interest in step. */
    protected void onBlockStateChange(BlockPos pos, BlockState oldState, BlockState newState) {
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /**
     * Adds a block entity at its position when the block there has one of its type, replacing and removing
     * any previous one.
     */
    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        BlockState state = getBlockState(pos);
        if (!state.hasBlockEntity() || !blockEntity.getType().isValid(state)) {
            return;
        }
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        BlockEntity old = blockEntities.put(pos, blockEntity);
        if (old != null && old != blockEntity) {
            old.setRemoved();
        }
        blockEntity.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity old = blockEntities.remove(pos);
        if (old != null) {
            old.setRemoved();
        }
    }

    protected List<BlockEntity> blockEntityList() {
        return new ArrayList<>(blockEntities.values());
    }

    // Entities

    /** Adds a new entity unless one with its UUID is present or an EntityJoinLevelEvent listener cancels it. */
    public boolean addFreshEntity(Entity entity) {
        purgeRemovedEntities();
        if (entity.isRemoved() || entities.containsKey(entity.getUUID())) {
            return false;
        }
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) {
            return false;
        }
        entities.put(entity.getUUID(), entity);
        return true;
    }

    /**
     * Drops entities that were removed or moved to another level, firing EntityLeaveLevelEvent for each;
     * every entity query runs this first.
     */
    protected void purgeRemovedEntities() {
        // Leave events fire at the next query, not when the entity is removed as in the game.
        List<Entity> removed = entities.values().stream()
                .filter(entity -> entity.isRemoved() || entity.level() != this).toList();
        for (Entity entity : removed) {
            entities.remove(entity.getUUID());
            NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
        }
    }

    protected List<Entity> entityList() {
        purgeRemovedEntities();
        return new ArrayList<>(entities.values());
    }

    protected Entity entityByUuid(java.util.UUID uuid) {
        purgeRemovedEntities();
        return entities.get(uuid);
    }

    public Entity getEntity(int id) {
        for (Entity entity : entityList()) {
            if (entity.getId() == id) {
                return entity;
            }
        }
        return null;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entityList()) {
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(area) && predicate.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntitiesOfClass(type, area, entity -> true);
    }

    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entityList()) {
            if (entity instanceof Player player) {
                players.add(player);
            }
        }
        return players;
    }

    // Sounds and particles: this level has no client attached to it, so nothing is heard.

    /** On the server, fires PlayLevelSoundEvent.AtPosition as the game does before sending a sound out. */
    public void playSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
            float pitch) {
        if (!isClientSide) {
            // Cancelling or changing the event has no effect, as nothing is sent afterwards.
            NeoForge.EVENT_BUS.post(new PlayLevelSoundEvent.AtPosition(this, new Vec3(x, y, z), Holder.direct(sound), source,
                    volume, pitch));
        }
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
            float pitch, boolean distanceDelay) {
    }
}
