/*
 * Keeps advancement ids owed to players, keyed by player UUID, in world saved data so the credits
 * survive restarts. add records a credit, take removes and returns all of one player's credits,
 * and both mark the data dirty only when something changed. In storage the map is flattened into
 * one list entry for each player and advancement pair.
 */
package com.valdalix.mca_vampirism_compat.advancement;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;

/** Durable advancement credits for players who were offline when the advancement was earned. */
final class McaAdvancementCreditSavedData extends SavedData {
    static final String ID = "mca_vamp_compat_advancement_credits";

    /**
     * Load and save go through this factory. Credits are read back via load and start empty when
     * no saved file exists.
     */
    static final SavedData.Factory<McaAdvancementCreditSavedData> FACTORY = new SavedData.Factory<>(
            McaAdvancementCreditSavedData::new,
            McaAdvancementCreditSavedData::load,
            DataFixTypes.SAVED_DATA_MAP_DATA);

    /**
     * Each player maps to a set, so the same advancement queued twice is stored once.
     */
    private final Map<UUID, Set<ResourceLocation>> pending = new HashMap<>();

    /**
     * Entries without a Player UUID are skipped, and so are those whose Advancement string does
     * not parse as a resource location. Duplicate pairs collapse into the set.
     */
    private static McaAdvancementCreditSavedData load(CompoundTag tag, HolderLookup.Provider ignoredRegistries) {
        McaAdvancementCreditSavedData data = new McaAdvancementCreditSavedData();
        ListTag entries = tag.getList("Pending", Tag.TAG_COMPOUND);
        for (int index = 0; index < entries.size(); index++) {
            CompoundTag entry = entries.getCompound(index);
            if (!entry.hasUUID("Player")) {
                continue;
            }
            ResourceLocation id = ResourceLocation.tryParse(entry.getString("Advancement"));
            if (id != null) {
                data.pending.computeIfAbsent(entry.getUUID("Player"), ignored -> new HashSet<>()).add(id);
            }
        }
        return data;
    }

    void add(UUID player, ResourceLocation advancement) {
        // setDirty runs only when the set actually gained the id, so re-queuing an owed credit
        // causes no extra save.
        if (pending.computeIfAbsent(player, ignored -> new HashSet<>()).add(advancement)) {
            setDirty();
        }
    }

    /**
     * Removing the player's entry before returning means each credit is handed out once. Example:
     * a player owing {a, b} gets {a, b} on the first call and an empty set on the next. The result
     * is an immutable copy, and an empty result leaves the data clean.
     */
    Set<ResourceLocation> take(UUID player) {
        Set<ResourceLocation> credits = pending.remove(player);
        if (credits == null || credits.isEmpty()) {
            return Set.of();
        }
        setDirty();
        return Set.copyOf(credits);
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider ignoredRegistries) {
        ListTag entries = new ListTag();
        pending.forEach((player, ids) -> ids.forEach(id -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("Player", player);
            entry.putString("Advancement", id.toString());
            entries.add(entry);
        }));
        tag.put("Pending", entries);
        return tag;
    }
}
