/*
 * Tracks Vampirism totems per server level and, when enabled in config, swaps each totem's native
 * village area for a full-height box taken from the MCA village that contains the totem. refresh
 * resolves the area and stores it in a per-level map keyed by block position. It then pushes the
 * fog box to LevelFog and asks the faction control service to resync villagers when a
 * hunter-controlled area changes. Unregistering and stale-entry pruning undo those side effects,
 * and MCA boundary changes re-resolve only totems whose village link may have changed. For vampire
 * totems the fog box also travels to the client through the block entity update tag.
 */
package com.valdalix.mca_vampirism_compat.service;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.mixin.accessor.TotemBlockEntityAccessor;
import com.valdalix.mca_vampirism_compat.mixin.accessor.VillageAccessor;

import de.teamlapen.vampirism.api.entity.factions.IFaction;
import de.teamlapen.vampirism.api.world.ITotem;
import de.teamlapen.vampirism.blockentity.TotemBlockEntity;
import de.teamlapen.vampirism.util.TotemHelper;
import de.teamlapen.vampirism.world.LevelFog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;

import net.conczin.mca.server.world.data.Village;
import net.conczin.mca.server.world.data.VillageManager;
import net.conczin.mca.util.BlockBoxExtended;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;

public final class McaVillageEffectBoundsService {
    private static final String VAMPIRE_FACTION_ID = "vampirism:vampire";
    private static final String HUNTER_FACTION_ID = "vampirism:hunter";
    private static final String CLIENT_FOG_AREA_KEY = "mca_vamp_compat_fog_area";
    private static final int NO_MCA_VILLAGE_ID = -1;

    /**
     * Weak keys let an unloaded level be collected. Each inner map holds the last resolved state
     * per totem position, which refresh compares against to decide which side effects to run.
     */
    private static final Map<ServerLevel, Map<BlockPos, TrackedTotem>> TRACKED_TOTEMS = new WeakHashMap<>();
    // Totems currently being refreshed, used to skip re-entrant refresh calls.
    private static final Set<TotemBlockEntity> REFRESHING = Collections.newSetFromMap(new IdentityHashMap<>());

    private McaVillageEffectBoundsService() {}

    /**
     * Server-side entry point: client-level, null or removed totems are ignored, otherwise the
     * totem is re-resolved and its tracked entry replaced.
     */
    public static void onTotemChanged(TotemBlockEntity totem) {
        if (totem == null || !(totem.getLevel() instanceof ServerLevel level) || totem.isRemoved()) {
            return;
        }

        refresh(level, totem);
    }

    /**
     * Resolves the area afresh rather than reading the tracked entry, so the tag reflects current
     * MCA data even for a totem that has not been refreshed yet.
     */
    public static void writeClientFogArea(TotemBlockEntity totem, CompoundTag updateTag) {
        if (totem == null
                || updateTag == null
                || !(totem.getLevel() instanceof ServerLevel level)
                || totem.isRemoved()) {
            return;
        }

        AABB nativeArea = safeNativeArea(totem);
        ResolvedArea resolved = resolve(level, totem, nativeArea);
        // Removing the key ensures the tag carries no fog area whenever derived fog does not
        // apply, for example for a hunter totem or with the feature disabled.
        if (!usesDerivedFog(totem, resolved)) {
            updateTag.remove(CLIENT_FOG_AREA_KEY);
            return;
        }

        AABB fogArea = fogAreaFor(totem, nativeArea, resolved);
        int[] encodedArea = McaVillageEffectBounds.encodeArtificialFogArea(fogArea);
        // The encoder can reject an area, in which case the key is removed as well.
        if (encodedArea == null) {
            updateTag.remove(CLIENT_FOG_AREA_KEY);
            return;
        }

        updateTag.putIntArray(CLIENT_FOG_AREA_KEY, encodedArea);
    }

    /**
     * Client-side counterpart of writeClientFogArea: it acts only on a client level and only when
     * the key holds an int array, so a missing key leaves the client fog untouched.
     */
    public static void applyClientFogArea(TotemBlockEntity totem, CompoundTag updateTag) {
        if (totem == null
                || updateTag == null
                || totem.getLevel() == null
                || !totem.getLevel().isClientSide
                || !updateTag.contains(CLIENT_FOG_AREA_KEY, net.minecraft.nbt.Tag.TAG_INT_ARRAY)) {
            return;
        }

        AABB fogArea = McaVillageEffectBounds.decodeArtificialFogArea(updateTag.getIntArray(CLIENT_FOG_AREA_KEY));
        // A payload that does not decode is logged and skipped instead of clearing or replacing
        // the existing fog box.
        if (fogArea == null) {
            McaVampirismCompat.debugLog("[MCA-VILLAGE-BOUNDS] ignored malformed client fog payload totem={}",
                    totem.getBlockPos());
            return;
        }

        LevelFog.getOpt(totem.getLevel())
                .ifPresent(fog -> fog.updateArtificialFogBoundingBox(totem.getBlockPos(), fogArea));
    }

    /**
     * Unload drops tracking and clears MCA-derived fog but skips the hunter villager resync,
     * unlike onTotemRemoved.
     */
    public static void onTotemChunkUnloaded(TotemBlockEntity totem) {
        unregister(totem, false);
    }

    public static void onTotemRemoved(TotemBlockEntity totem) {
        unregister(totem, true);
    }

    /**
     * The removed entry, which may be null, drives the cleanup, so unregistering an untracked
     * totem has no side effects.
     */
    private static void unregister(TotemBlockEntity totem, boolean reconcileHunters) {
        if (totem == null || !(totem.getLevel() instanceof ServerLevel level)) {
            return;
        }

        TrackedTotem previous = tracked(level).remove(totem.getBlockPos());
        clearTrackedTotem(level, totem.getBlockPos(), previous, reconcileHunters);
    }

    /**
     * Called when an MCA village's boundary changes; it does nothing when the feature is off, the
     * village world cannot be read, or no totem is tracked in that level.
     */
    public static void onMcaVillageBoundsChanged(Village village) {
        if (village == null || !McaVampirismCompatConfig.mcaVillageEffectsFollowMcaBounds()) {
            return;
        }

        ServerLevel level = villageWorld(village);
        if (level == null) {
            return;
        }

        Map<BlockPos, TrackedTotem> entries = tracked(level);
        if (entries.isEmpty()) {
            return;
        }

        int villageId = village.getId();
        boolean hasBuildings = !village.getBuildings().isEmpty();
        // Iterates over a copy because stale entries are removed from the live map inside the
        // loop.
        for (Map.Entry<BlockPos, TrackedTotem> entry : new ArrayList<>(entries.entrySet())) {
            TrackedTotem tracked = entry.getValue();
            TotemBlockEntity totem = tracked.totem();
            if (totem == null || totem.isRemoved() || totem.getLevel() != level) {
                entries.remove(entry.getKey());
                clearTrackedTotem(level, entry.getKey(), tracked, true);
                continue;
            }

            // A village without buildings is treated as no longer containing the totem, matching
            // the filter in findContainingVillage.
            boolean isNowAssociated = hasBuildings && containsVillage(village, totem.getBlockPos());
            if (!McaVillageEffectBounds.isAffectedByVillageChange(
                    tracked.mcaVillageId(),
                    villageId,
                    isNowAssociated)) {
                continue;
            }

            refresh(level, totem);
        }
    }

    /**
     * Re-resolves every tracked totem in every level, pruning entries whose block entity was
     * removed or moved to another level, with full fog and hunter cleanup.
     */
    public static void refreshTrackedTotems() {
        for (Map.Entry<ServerLevel, Map<BlockPos, TrackedTotem>> levelEntry :
                new ArrayList<>(TRACKED_TOTEMS.entrySet())) {
            ServerLevel level = levelEntry.getKey();
            Map<BlockPos, TrackedTotem> entries = levelEntry.getValue();
            if (level == null || entries == null || entries.isEmpty()) {
                continue;
            }

            for (Map.Entry<BlockPos, TrackedTotem> entry : new ArrayList<>(entries.entrySet())) {
                TrackedTotem tracked = entry.getValue();
                TotemBlockEntity totem = tracked.totem();
                if (totem == null || totem.isRemoved() || totem.getLevel() != level) {
                    entries.remove(entry.getKey());
                    clearTrackedTotem(level, entry.getKey(), tracked, true);
                    continue;
                }

                refresh(level, totem);
            }
        }
    }

    /**
     * Drops all state without clearing fog or resyncing villagers.
     */
    public static void clearTransientState() {
        TRACKED_TOTEMS.clear();
        REFRESHING.clear();
    }

    /**
     * Returns the native area when the feature is off or the totem is not a server-side
     * TotemBlockEntity. The tracked area is used only if the entry holds this exact instance,
     * since a position may now hold a different block entity. Otherwise the area is resolved
     * without being stored.
     */
    public static AABB getEffectiveArea(ITotem totem) {
        if (totem == null) {
            return null;
        }

        AABB nativeArea = safeNativeArea(totem);
        if (!McaVampirismCompatConfig.mcaVillageEffectsFollowMcaBounds()
                || !(totem instanceof TotemBlockEntity blockEntity)
                || !(blockEntity.getLevel() instanceof ServerLevel level)) {
            return nativeArea;
        }

        TrackedTotem tracked = tracked(level).get(blockEntity.getBlockPos());
        if (tracked != null && tracked.totem() == blockEntity) {
            return tracked.area();
        }

        return resolve(level, blockEntity, nativeArea).area();
    }

    /**
     * Builds a snapshot of native, effective and fog areas plus the MCA village box, for a live
     * server-side totem only.
     */
    public static Optional<VillageAreaInfo> describeArea(TotemBlockEntity totem) {
        if (totem == null || !(totem.getLevel() instanceof ServerLevel level) || totem.isRemoved()) {
            return Optional.empty();
        }

        AABB nativeArea = safeNativeArea(totem);
        ResolvedArea resolved = resolve(level, totem, nativeArea);
        Optional<Village> village = resolved.usesMcaBounds()
                ? findContainingVillage(level, totem.getBlockPos())
                : Optional.empty();
        // The MCA box is widened to full build height and its max corners get +1, so a box with
        // minX 10 and maxX 20 becomes x 10 to 21, covering block 20 in full.
        AABB villageArea = village
                .map(Village::getBox)
                .map(box -> new AABB(
                        box.minX(),
                        level.getMinBuildHeight(),
                        box.minZ(),
                        box.maxX() + 1.0,
                        level.getMaxBuildHeight(),
                        box.maxZ() + 1.0))
                .orElse(null);
        return Optional.of(new VillageAreaInfo(
                factionId(totem),
                nativeArea,
                resolved.area(),
                fogAreaFor(totem, nativeArea, resolved),
                villageArea,
                resolved.usesMcaBounds(),
                resolved.mcaVillageId()));
    }

    /**
     * Yields "unknown" for a null totem, a null faction, or any failure while reading the faction.
     */
    public static String factionId(ITotem totem) {
        if (totem == null) {
            return "unknown";
        }

        try {
            IFaction<?> faction = totem.getControllingFaction();
            return faction == null ? "unknown" : String.valueOf(faction.getID());
        } catch (RuntimeException | LinkageError ignored) {
            return "unknown";
        }
    }

    /**
     * Searches tracked totems first, keeping active ones whose area holds the block centre and
     * choosing the nearest by squared distance. Only when none match does it fall back to
     * Vampirism's native lookup, filtered the same way.
     */
    public static Optional<TotemBlockEntity> findActiveTotemAt(ServerLevel level, BlockPos position) {
        if (level == null || position == null) {
            return Optional.empty();
        }

        Optional<TotemBlockEntity> tracked = tracked(level).values().stream()
                .map(TrackedTotem::totem)
                .filter(totem -> totem != null && !totem.isRemoved())
                .filter(McaVillageEffectBoundsService::isActiveVillageTotem)
                .filter(totem -> contains(getTrackedOrResolvedArea(level, totem), position))
                .min(Comparator.comparingDouble(totem -> distanceSquared(totem.getBlockPos(), position)));
        if (tracked.isPresent()) {
            return tracked;
        }

        try {
            return TotemHelper.getTotemNearPos(level, position, false)
                    .filter(TotemBlockEntity.class::isInstance)
                    .map(TotemBlockEntity.class::cast)
                    .filter(McaVillageEffectBoundsService::isActiveVillageTotem)
                    .filter(totem -> contains(getEffectiveArea(totem), position));
        } catch (RuntimeException | LinkageError exception) {
            McaVampirismCompat.debugLog("[MCA-VILLAGE-BOUNDS] native totem lookup failed level={} pos={} error={}",
                    level.dimension().location(),
                    position,
                    exception.toString());
            return Optional.empty();
        }
    }

    /**
     * Reads totem internals through the mixin accessor: the totem must be complete, inside a
     * village, not disabled and have at least one village POI.
     */
    public static boolean isActiveVillageTotem(ITotem totem) {
        if (!(totem instanceof TotemBlockEntityAccessor accessor)
                || !(totem instanceof BlockEntity blockEntity)
                || blockEntity.isRemoved()) {
            return false;
        }

        return accessor.mcaVampCompat$isComplete()
                && accessor.mcaVampCompat$isInsideVillage()
                && !accessor.mcaVampCompat$isDisabled()
                && accessor.mcaVampCompat$getVillagePois() != null
                && !accessor.mcaVampCompat$getVillagePois().isEmpty();
    }

    private static void refresh(ServerLevel level, TotemBlockEntity totem) {
        // A nested refresh of the same totem while it is being refreshed returns at once, so side
        // effects here that lead back into onTotemChanged cannot recurse.
        if (!REFRESHING.add(totem)) {
            return;
        }

        try {
            AABB nativeArea = safeNativeArea(totem);
            ResolvedArea resolved = resolve(level, totem, nativeArea);
            Map<BlockPos, TrackedTotem> entries = tracked(level);
            boolean hunterControlled = isHunterFaction(totem.getControllingFaction());
            AABB fogArea = fogAreaFor(totem, nativeArea, resolved);
            // put returns the previous entry, which the change checks below compare against.
            TrackedTotem previous = entries.put(totem.getBlockPos(), new TrackedTotem(
                    totem,
                    resolved.area(),
                    fogArea,
                    resolved.usesMcaBounds(),
                    hunterControlled,
                    resolved.mcaVillageId()));

            updateFog(level, totem.getBlockPos(), fogArea);

            // Villagers are resynced when the entry is new, its area changed, or hunter control
            // flipped, and only if hunters controlled it before or now. Example: a totem going
            // from hunter to vampire has hunterControlChanged true and previous.hunterControlled
            // true, so the old and new areas are both passed.
            boolean hunterControlChanged = previous != null
                    && previous.hunterControlled() != hunterControlled;
            if ((previous == null
                    || !sameArea(previous.area(), resolved.area())
                    || hunterControlChanged)
                    && (previous != null && previous.hunterControlled() || hunterControlled)) {
                McaVillageFactionControlService.syncVillagersForEffectiveBoundsChange(
                        level,
                        previous == null ? null : previous.area(),
                        resolved.area());
            }

            // The block entity is marked changed only when the MCA-bounds flag or fog box differs,
            // or on first tracking.
            if (previous == null
                    || previous.usesMcaBounds() != resolved.usesMcaBounds()
                    || !sameArea(previous.fogArea(), fogArea)) {
                totem.setChanged();
            }
        } catch (RuntimeException | LinkageError exception) {
            McaVampirismCompat.debugLog("[MCA-VILLAGE-BOUNDS] refresh failed level={} totem={} error={}",
                    level.dimension().location(),
                    totem.getBlockPos(),
                    exception.toString());
        } finally {
            // Runs even after a failure, so the guard never stays set and blocks later refreshes.
            REFRESHING.remove(totem);
        }
    }

    private static void updateFog(ServerLevel level, BlockPos totemPos, AABB fogArea) {
        LevelFog.getOpt(level)
                .ifPresent(fog -> fog.updateArtificialFogBoundingBox(totemPos, fogArea));
    }

    /**
     * Non-vampire totems get no fog. Vampire totems get the resolved area widened by the
     * configured horizontal margin and converted to a fog box when derived fog applies, and their
     * native area otherwise.
     */
    private static AABB fogAreaFor(TotemBlockEntity totem, AABB nativeArea, ResolvedArea resolved) {
        return isVampireFaction(totem.getControllingFaction())
                ? (usesDerivedFog(totem, resolved)
                ? McaVillageEffectBounds.toArtificialFogArea(
                        McaVillageEffectBounds.withHorizontalFogMargin(
                                resolved.area(),
                        McaVampirismCompatConfig.mcaVillageFogBorderMarginBlocks()))
                : nativeArea)
                : null;
    }

    /**
     * All four conditions must hold, so an incomplete or disabled vampire totem inside an MCA
     * village still uses native fog.
     */
    private static boolean usesDerivedFog(TotemBlockEntity totem, ResolvedArea resolved) {
        return isVampireFaction(totem.getControllingFaction())
                && McaVampirismCompatConfig.mcaVillageEffectsFollowMcaBounds()
                && resolved.usesMcaBounds()
                && isActiveVillageTotem(totem);
    }

    /**
     * The village id is NO_MCA_VILLAGE_ID whenever the native area is kept: feature off, no
     * containing village, or a box the helper cannot convert (null).
     */
    private static ResolvedArea resolve(ServerLevel level, TotemBlockEntity totem, AABB nativeArea) {
        if (!McaVampirismCompatConfig.mcaVillageEffectsFollowMcaBounds()) {
            return new ResolvedArea(nativeArea, false, NO_MCA_VILLAGE_ID);
        }
        Optional<Village> associatedVillage = findContainingVillage(level, totem.getBlockPos());
        if (associatedVillage.isEmpty()) {
            return new ResolvedArea(nativeArea, false, NO_MCA_VILLAGE_ID);
        }

        Village village = associatedVillage.get();
        BlockBoxExtended villageBox = village.getBox();
        AABB derived = McaVillageEffectBounds.fromVillageBox(
                villageBox,
                nativeArea,
                level.getMinBuildHeight(),
                level.getMaxBuildHeight());
        return new ResolvedArea(
                derived == null ? nativeArea : derived,
                derived != null,
                derived == null ? NO_MCA_VILLAGE_ID : village.getId());
    }

    /**
     * Only villages with buildings whose border contains the position qualify; when several
     * overlap, the one whose centre is nearest wins. Lookup failures are logged and treated as no
     * village.
     */
    private static Optional<Village> findContainingVillage(ServerLevel level, BlockPos totemPos) {
        try {
            @SuppressWarnings("deprecation")
            VillageManager villageManager = VillageManager.get(level);
            return villageManager
                    .findVillages(village ->
                            !village.getBuildings().isEmpty()
                                    && containsVillage(village, totemPos))
                    .min(Comparator.comparingLong(village -> distanceSquared(village.getCenter(), totemPos)));
        } catch (RuntimeException | LinkageError exception) {
            McaVampirismCompat.debugLog("[MCA-VILLAGE-BOUNDS] MCA village lookup failed level={} totem={} error={}",
                    level.dimension().location(),
                    totemPos,
                    exception.toString());
            return Optional.empty();
        }
    }

    /**
     * Unlike getEffectiveArea, any tracked entry at the position is trusted without checking it
     * holds the same instance.
     */
    private static AABB getTrackedOrResolvedArea(ServerLevel level, TotemBlockEntity totem) {
        TrackedTotem tracked = tracked(level).get(totem.getBlockPos());
        return McaVampirismCompatConfig.mcaVillageEffectsFollowMcaBounds() && tracked != null
                ? tracked.area()
                : getEffectiveArea(totem);
    }

    /**
     * Failures become null, and the callers treat a null native area as no area.
     */
    private static AABB safeNativeArea(ITotem totem) {
        try {
            return totem.getVillageArea();
        } catch (RuntimeException | LinkageError exception) {
            McaVampirismCompat.debugLog("[MCA-VILLAGE-BOUNDS] native area lookup failed error={}", exception.toString());
            return null;
        }
    }

    private static Map<BlockPos, TrackedTotem> tracked(ServerLevel level) {
        // Creates the per-level map lazily, so read-only lookups also add an empty map for the
        // level.
        return TRACKED_TOTEMS.computeIfAbsent(level, ignored -> new HashMap<>());
    }

    private static void clearTrackedTotem(
            ServerLevel level,
            BlockPos totemPos,
            TrackedTotem previous,
            boolean reconcileHunters) {
        // A null entry means nothing was tracked, so there is no fog or villager state to undo.
        if (previous == null) {
            return;
        }

        // Fog is cleared only for entries that used MCA bounds.
        if (previous.usesMcaBounds()) {
            LevelFog.getOpt(level)
                    .ifPresent(fog -> fog.updateArtificialFogBoundingBox(totemPos, null));
        }
        if (reconcileHunters && previous.hunterControlled()) {
            McaVillageFactionControlService.syncVillagersForEffectiveBoundsChange(level, previous.area(), null);
        }
    }

    /**
     * Reads the village's level through the mixin accessor, with null on failure so the caller
     * skips the update.
     */
    private static ServerLevel villageWorld(Village village) {
        try {
            return ((VillageAccessor) village).mcaVampCompat$getWorld();
        } catch (RuntimeException | LinkageError exception) {
            McaVampirismCompat.debugLog("[MCA-VILLAGE-BOUNDS] MCA village world lookup failed village={} error={}",
                    village.getId(),
                    exception.toString());
            return null;
        }
    }

    private static boolean containsVillage(Village village, BlockPos position) {
        try {
            // Zero margin means exact border containment; a null box counts as not containing.
            return village.getBox() != null && village.isWithinBorder(position, 0);
        } catch (RuntimeException | LinkageError exception) {
            McaVampirismCompat.debugLog("[MCA-VILLAGE-BOUNDS] MCA village containment lookup failed village={} pos={} error={}",
                    village.getId(),
                    position,
                    exception.toString());
            return false;
        }
    }

    /**
     * Tests the block centre, so position (3, 64, -2) is checked at (3.5, 64.5, -1.5).
     */
    private static boolean contains(AABB area, BlockPos position) {
        return area != null
                && area.contains(position.getX() + 0.5, position.getY() + 0.5, position.getZ() + 0.5);
    }

    /**
     * Null-safe: two nulls count as equal, one null against a box does not.
     */
    private static boolean sameArea(AABB first, AABB second) {
        return first == second || first != null && first.equals(second);
    }

    /**
     * Differences are widened to long before squaring to avoid int overflow for distant
     * coordinates.
     */
    private static long distanceSquared(Vec3i first, Vec3i second) {
        long x = (long) first.getX() - second.getX();
        long y = (long) first.getY() - second.getY();
        long z = (long) first.getZ() - second.getZ();
        return x * x + y * y + z * z;
    }

    private static boolean isVampireFaction(IFaction<?> faction) {
        return hasFactionId(faction, VAMPIRE_FACTION_ID);
    }

    private static boolean isHunterFaction(IFaction<?> faction) {
        return hasFactionId(faction, HUNTER_FACTION_ID);
    }

    /**
     * Compares the faction ID's string form with the namespaced id, treating failures as no match.
     */
    private static boolean hasFactionId(IFaction<?> faction, String factionId) {
        try {
            return faction != null && factionId.equals(String.valueOf(faction.getID()));
        } catch (RuntimeException | LinkageError ignored) {
            return false;
        }
    }

    /**
     * Last state stored by refresh; mcaVillageId is NO_MCA_VILLAGE_ID when native bounds are in
     * use.
     */
    private record TrackedTotem(
            TotemBlockEntity totem,
            AABB area,
            AABB fogArea,
            boolean usesMcaBounds,
            boolean hunterControlled,
            int mcaVillageId) {}

    /**
     * Result of resolve, not stored; area falls back to the native area when no MCA box applies.
     */
    private record ResolvedArea(
            AABB area,
            boolean usesMcaBounds,
            int mcaVillageId) {}

    /**
     * Public snapshot from describeArea; mcaVillageArea is null unless MCA bounds are in use and
     * the village is still found.
     */
    public record VillageAreaInfo(
            String factionId,
            AABB nativeArea,
            AABB effectiveArea,
            AABB fogArea,
            AABB mcaVillageArea,
            boolean usesMcaBounds,
            int mcaVillageId) {}
}
