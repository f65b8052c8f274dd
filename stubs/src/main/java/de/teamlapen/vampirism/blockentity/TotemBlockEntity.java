// Stand-in for Vampirism's TotemBlockEntity: a village totem that tracks its village POIs, its controlling
// faction, captures (with Vampirism's village events) and the vampire fog over vampire villages.
package de.teamlapen.vampirism.blockentity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import de.teamlapen.vampirism.api.VampirismAPI;
import de.teamlapen.vampirism.api.entity.factions.IFaction;
import de.teamlapen.vampirism.api.event.VampirismVillageEvent;
import de.teamlapen.vampirism.api.world.ITotem;
import de.teamlapen.vampirism.core.ModBlocks;
import de.teamlapen.vampirism.core.ModFactions;
import de.teamlapen.vampirism.core.ModTiles;
import de.teamlapen.vampirism.entity.converted.ConvertedVillagerEntity;
import de.teamlapen.vampirism.entity.hunter.AggressiveVillagerEntity;
import de.teamlapen.vampirism.util.TotemHelper;
import de.teamlapen.vampirism.world.LevelFog;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiRecord;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;

public class TotemBlockEntity extends BlockEntity implements ITotem {
    public static final int VILLAGE_RANGE = 64;
    /** Seconds a capture takes when attack and defence are equally strong. */
    public static final int CAPTURE_DURATION = 60;

    private boolean isComplete;
    private boolean isInsideVillage;
    private boolean isDisabled;
    private final Set<PoiRecord> village = new HashSet<>();
    private IFaction<?> controllingFaction;
    private IFaction<?> capturingFaction;
    private AABB villageArea;
    private int captureTimer;
    private float attackStrength;
    private float defendStrength;
    private int ticks;

    public TotemBlockEntity(BlockPos pos, BlockState state) {
        super(ModTiles.TOTEM.get(), pos, state);
    }

    @Override
    public IFaction<?> getControllingFaction() {
        return controllingFaction;
    }

    @Override
    public IFaction<?> getCapturingFaction() {
        return capturingFaction;
    }

    @Override
    public Level getTileWorld() {
        return level;
    }

    @Override
    public AABB getVillageArea() {
        return villageArea;
    }

    public boolean isActive() {
        return isComplete && isInsideVillage && !isDisabled;
    }

    public Set<PoiRecord> getVillagePois() {
        return Set.copyOf(village);
    }

    /** Server tick: once a second the village is re-read and a running capture advances. */
    public void serverTick() {
        if (++ticks % 20 != 0) {
            return;
        }
        updateTileStatus();
        if (capturingFaction != null && isActive()) {
            captureTimer++;
            float required = CAPTURE_DURATION * defendStrength / Math.max(0.1F, attackStrength);
            if (captureTimer >= required) {
                completeCapture(false);
            }
        }
    }

    /** Re-reads completeness (totem base below), the village POIs around and whether another totem owns them. */
    public void updateTileStatus() {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        boolean complete = level.getBlockState(worldPosition.below()).is(ModBlocks.TOTEM_BASE.get());
        Set<PoiRecord> found = serverLevel.getPoiManager()
                .getInRange(type -> true, worldPosition, VILLAGE_RANGE, PoiManager.Occupancy.ANY)
                .collect(Collectors.toSet());
        boolean disabled = TotemHelper.isClaimedByOtherTotem(this, found);
        boolean changed = complete != isComplete || disabled != isDisabled || !found.equals(village);
        isComplete = complete;
        isDisabled = disabled;
        village.clear();
        village.addAll(found);
        isInsideVillage = !village.isEmpty();
        villageArea = isInsideVillage ? areaAround(village) : null;
        if (changed) {
            updateFog();
            setChanged();
        }
    }

    private static AABB areaAround(Set<PoiRecord> pois) {
        AABB area = null;
        for (PoiRecord poi : pois) {
            AABB box = new AABB(poi.getPos());
            area = area == null ? box : area.minmax(box);
        }
        return area.inflate(20, 10, 20);
    }

    /**
     * Starts a capture by the faction: fires InitiateCapture (cancellable) and DefineRaidStrength; when a
     * non-hunter faction attacks a hunter or neutral village, its villagers turn aggressive unless MakeAggressive
     * is cancelled.
     */
    public boolean initiateCapture(IFaction<?> faction) {
        if (!(level instanceof ServerLevel) || !isActive() || capturingFaction != null || faction == null
                || faction.equals(controllingFaction)) {
            return false;
        }
        if (NeoForge.EVENT_BUS.post(new VampirismVillageEvent.InitiateCapture(this, faction)).isCanceled()) {
            return false;
        }
        capturingFaction = faction;
        VampirismVillageEvent.DefineRaidStrength strength =
                NeoForge.EVENT_BUS.post(new VampirismVillageEvent.DefineRaidStrength(this, 1.0F, 1.0F));
        attackStrength = strength.getAttackStrength();
        defendStrength = strength.getDefendStrength();
        captureTimer = 0;
        if (!ModFactions.HUNTER.equals(faction) && (controllingFaction == null || ModFactions.HUNTER.equals(controllingFaction))) {
            for (Villager villager : level.getEntitiesOfClass(Villager.class, villageArea)) {
                if (villager instanceof AggressiveVillagerEntity || villager instanceof ConvertedVillagerEntity) {
                    continue;
                }
                if (!NeoForge.EVENT_BUS.post(new VampirismVillageEvent.MakeAggressive(this, villager)).isCanceled()) {
                    makeAgressive(villager);
                }
            }
        }
        setChanged();
        return true;
    }

    /**
     * Ends the capture: the capturing faction takes control. Villagers left in the Pre event's list are
     * handled: hunters cure converted villagers, other factions calm aggressive villagers.
     */
    public void completeCapture(boolean forced) {
        if (capturingFaction == null || level == null) {
            return;
        }
        IFaction<?> capturing = capturingFaction;
        IFaction<?> controlling = controllingFaction;
        List<Villager> villagers = villageArea == null ? new ArrayList<>()
                : new ArrayList<>(level.getEntitiesOfClass(Villager.class, villageArea));
        NeoForge.EVENT_BUS.post(new VampirismVillageEvent.VillagerCaptureFinish.Pre(this, capturing, controlling, villagers, forced));
        boolean hunterCapture = ModFactions.HUNTER.equals(capturing);
        for (Villager villager : List.copyOf(villagers)) {
            boolean cure = hunterCapture && villager instanceof ConvertedVillagerEntity;
            boolean calm = !hunterCapture && villager instanceof AggressiveVillagerEntity;
            if (cure || calm) {
                Villager plain = EntityType.VILLAGER.create(level);
                if (plain != null) {
                    plain.setVillagerData(villager.getVillagerData());
                    replace(villager, plain);
                }
            }
        }
        controllingFaction = capturing;
        capturingFaction = null;
        captureTimer = 0;
        NeoForge.EVENT_BUS.post(new VampirismVillageEvent.VillagerCaptureFinish.Post(this, capturing, controlling, villagers, forced));
        updateFog();
        setChanged();
    }

    /** Replaces the villager by an aggressive (hunter) villager in the same place. */
    public static void makeAgressive(Villager villager) {
        AggressiveVillagerEntity hunter = AggressiveVillagerEntity.makeHunter(villager);
        if (hunter != null) {
            replace(villager, hunter);
        }
    }

    private static void replace(Villager old, Villager replacement) {
        replacement.moveTo(old.getX(), old.getY(), old.getZ(), old.getYRot(), old.getXRot());
        replacement.setCustomName(old.getCustomName());
        old.discard();
        old.level().addFreshEntity(replacement);
    }

    private void updateFog() {
        AABB fog = isActive() && ModFactions.VAMPIRE.equals(controllingFaction) ? villageArea : null;
        LevelFog.getOpt(level).ifPresent(levelFog -> levelFog.updateArtificialFogBoundingBox(worldPosition, fog));
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level != null && !level.isClientSide) {
            TotemHelper.addTotem(this);
            updateTileStatus();
        }
    }

    @Override
    public void setChanged() {
        super.setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (controllingFaction != null) {
            tag.putString("faction", controllingFaction.getID().toString());
        }
        if (capturingFaction != null) {
            tag.putString("capturing_faction", capturingFaction.getID().toString());
            tag.putInt("capture_timer", captureTimer);
            tag.putFloat("attack_strength", attackStrength);
            tag.putFloat("defend_strength", defendStrength);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        controllingFaction = tag.contains("faction") ? factionById(tag.getString("faction")) : null;
        capturingFaction = tag.contains("capturing_faction") ? factionById(tag.getString("capturing_faction")) : null;
        captureTimer = tag.getInt("capture_timer");
        attackStrength = tag.getFloat("attack_strength");
        defendStrength = tag.getFloat("defend_strength");
    }

    private static IFaction<?> factionById(String id) {
        return VampirismAPI.factionRegistry().getFactionByID(ResourceLocation.parse(id));
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        TotemHelper.removeTotem(this);
    }

    @Override
    public void setRemoved() {
        LevelFog.getOpt(level).ifPresent(levelFog -> levelFog.updateArtificialFogBoundingBox(worldPosition, null));
        TotemHelper.removeTotem(this);
        super.setRemoved();
    }
}
