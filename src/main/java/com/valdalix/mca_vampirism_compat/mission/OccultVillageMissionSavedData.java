/*
 * Stores mission state for a world, saved with it: for each player one record per totem (dimension
 * plus block position), the tick of the last attack on each totem, and the target each player
 * tracks. records is the full store, while active, byTarget and the queues are indexes kept in
 * step by put, so every write must go through put. Active missions wait in a round-robin queue
 * handed out by validationBatch, and inactive ones wait in a cleanup queue that prune drains; both
 * work in budgeted batches. load rebuilds everything from NBT by calling put, and save writes
 * records, attacks and tracking back.
 */
package com.valdalix.mca_vampirism_compat.mission;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;

final class OccultVillageMissionSavedData extends SavedData {
    static final String ID = "mca_vamp_compat_village_missions";
    /**
     * Lets the level's data storage create an empty instance or load one from NBT under ID.
     */
    static final SavedData.Factory<OccultVillageMissionSavedData> FACTORY = new SavedData.Factory<>(
            OccultVillageMissionSavedData::new, OccultVillageMissionSavedData::load, DataFixTypes.SAVED_DATA_MAP_DATA);
    /**
     * Written on save; load does not read it back.
     */
    static final int FORMAT_VERSION = 2;

    /**
     * Holds every record, including inactive ones kept only until their nextAvailableTick cooldown
     * ends.
     */
    private final Map<UUID, Map<MissionKey, MissionRecord>> records = new HashMap<>();
    /**
     * Holds only the active records from records; it is read by activeMissions.
     */
    private final Map<UUID, Map<MissionKey, MissionRecord>> active = new HashMap<>();
    /**
     * Maps a target UUID to the owner keys of the active missions aimed at it, so a lookup by
     * target does not have to scan all players.
     */
    private final Map<UUID, Set<OwnerKey>> byTarget = new HashMap<>();
    /**
     * Each key waits here at most once, guarded by queuedCleanup; validation is guarded the same
     * way by queuedValidation.
     */
    private final ArrayDeque<OwnerKey> cleanup = new ArrayDeque<>();
    private final ArrayDeque<OwnerKey> validation = new ArrayDeque<>();
    /**
     * Last attack tick per totem; attackCleanup lists each key once, added when the key is first
     * recorded.
     */
    private final Map<MissionKey, Long> attacks = new HashMap<>();
    private final Set<OwnerKey> queuedValidation = new HashSet<>();
    private final Set<OwnerKey> queuedCleanup = new HashSet<>();
    private final ArrayDeque<MissionKey> attackCleanup = new ArrayDeque<>();
    /**
     * Maps a player UUID to the target UUID that player tracks; put drops the entry when that
     * target's mission turns inactive.
     */
    private final Map<UUID, UUID> tracked = new HashMap<>();

    /**
     * A key is queued only the first time it is seen, so later attacks refresh the tick without
     * adding duplicate queue entries.
     */
    void recordAttack(MissionKey key, long now) { if (!attacks.containsKey(key)) attackCleanup.addLast(key); attacks.put(key, now); setDirty(); }
    /**
     * A window of 24,000 ticks: an attack at tick 1,000 is recent at 24,999 but not at 25,000, and
     * a now earlier than the stored tick counts as not recent.
     */
    boolean attackedRecently(MissionKey key, long now) { Long t = attacks.get(key); return t != null && now >= t && now - t < 24_000L; }
    UUID tracked(UUID player) { return tracked.get(player); }
    void track(UUID player, UUID target) { if (target == null) tracked.remove(player); else tracked.put(player, target); setDirty(); }
    /**
     * Returns an immutable copy, so later calls to put do not change the set a caller holds.
     */
    Set<OwnerKey> missionsFor(UUID target) { return Set.copyOf(byTarget.getOrDefault(target, Set.of())); }
    /**
     * Takes up to budget keys from the front; keys still active are returned and moved to the
     * back, so repeated calls cycle through all active missions, while keys no longer active leave
     * both the queue and queuedValidation. A budget of zero or less processes nothing.
     */
    List<OwnerKey> validationBatch(int budget) {
        List<OwnerKey> out = new ArrayList<>(); int n = Math.min(budget, validation.size());
        while (n-- > 0) {
            OwnerKey key = validation.removeFirst();
            if (get(key.player(), key.key()).filter(MissionRecord::isActive).isPresent()) { out.add(key); validation.addLast(key); }
            else queuedValidation.remove(key);
        }
        return out;
    }

    /**
     * Checks up to budget cleanup keys and returns how many records it deleted. A key whose record
     * is gone or active again is simply dropped, because put queues it again when it next turns
     * inactive.
     */
    int prune(long now, int budget) {
        int removed = 0, n = Math.min(Math.max(0, budget), cleanup.size());
        while (n-- > 0) {
            OwnerKey key = cleanup.removeFirst(); queuedCleanup.remove(key);
            Map<MissionKey, MissionRecord> by = records.get(key.player());
            MissionRecord r = by == null ? null : by.get(key.key());
            if (r == null || r.isActive()) continue;
            // A record waits out its cooldown: with nextAvailableTick 5,000 it is re-queued at now
            // 4,999 and deleted at 5,000, and the player's map is removed once it is empty.
            if (now < r.nextAvailableTick()) { cleanup.addLast(key); queuedCleanup.add(key); }
            else { by.remove(key.key()); if (by.isEmpty()) records.remove(key.player()); removed++; }
        }
        // Attack entries get their own pass with the same budget: entries still inside the
        // 24,000-tick window are rotated to the back and older ones are forgotten.
        int attackBudget = Math.min(Math.max(0, budget), attackCleanup.size());
        while (attackBudget-- > 0) { MissionKey key = attackCleanup.removeFirst(); if (attackedRecently(key, now)) attackCleanup.addLast(key); else { attacks.remove(key); setDirty(); } }
        // This marks dirty only for record removals; attack removals already marked it above.
        if (removed > 0) setDirty(); return removed;
    }

    /**
     * Rebuilds state through put and recordAttack, so the indexes and queues fill exactly as they
     * do during play.
     */
    static OccultVillageMissionSavedData load(CompoundTag data, HolderLookup.Provider registries) {
        OccultVillageMissionSavedData state = new OccultVillageMissionSavedData();
        ListTag entries = data.getList("Missions", Tag.TAG_COMPOUND);
        for (int i = 0; i < entries.size(); i++) {
            CompoundTag e = entries.getCompound(i);
            // Skips an entry that lacks a player, a totem or a string dimension, or whose
            // dimension does not parse.
            if (!e.hasUUID("Player") || !e.contains("Totem") || !e.contains("Dimension", Tag.TAG_STRING)) continue;
            ResourceLocation dimension = ResourceLocation.tryParse(e.getString("Dimension")); if (dimension == null) continue;
            OccultVillageMissionType type = null;
            String rawType = e.getString("Type");
            // A blank Type loads as an inactive cooldown record with a null type; an unknown type
            // name drops the entry.
            if (!rawType.isBlank()) {
                try {
                    type = OccultVillageMissionType.valueOf(rawType);
                } catch (IllegalArgumentException ignored) {
                    continue;
                }
            }
            UUID target = e.hasUUID("Target") ? e.getUUID("Target") : null;
            // A typed entry without a target could not be active, so it is dropped.
            if (type != null && target == null) continue;
            MissionKey key = new MissionKey(dimension, BlockPos.of(e.getLong("Totem")));
            // Accepted defaults to true when the tag is missing; inactive records always load as
            // not accepted.
            boolean accepted = type != null && (!e.contains("Accepted", Tag.TAG_BYTE) || e.getBoolean("Accepted"));
            // An out-of-range stored count falls back to the type default: HUNTER_GARLIC stored as
            // 12, outside 4 to 10, becomes 8.
            int required = type == null ? 0 : type.sanitizeRequiredCount(e.contains("RequiredCount", Tag.TAG_INT)
                    ? e.getInt("RequiredCount") : type.requiredCount());
            // -1 means no deadline, since hasDeadline counts only values above zero.
            long expiresAt = e.contains("ExpiresAt", Tag.TAG_LONG) ? e.getLong("ExpiresAt") : -1L;
            // A missing Reward defaults to 5; the record's compact constructor then clamps it and
            // trims the names.
            MissionRecord r = new MissionRecord(type, target, e.getLong("Created"), e.getLong("NextAvailable"),
                    accepted, required, expiresAt,
                    e.contains("Reward", Tag.TAG_INT) ? e.getInt("Reward") : 5,
                    e.getString("TargetName"), e.getString("VillageName"));
            state.put(e.getUUID("Player"), key, r);
        }
        ListTag attackEntries = data.getList("RecentAttacks", Tag.TAG_COMPOUND);
        for (int i = 0; i < attackEntries.size(); i++) {
            CompoundTag e = attackEntries.getCompound(i);
            ResourceLocation dim = ResourceLocation.tryParse(e.getString("Dimension"));
            if (dim != null) state.recordAttack(new MissionKey(dim, BlockPos.of(e.getLong("Totem"))), e.getLong("Tick"));
        }
        ListTag trackedEntries = data.getList("TrackedMissions", Tag.TAG_COMPOUND);
        for (int i = 0; i < trackedEntries.size(); i++) {
            CompoundTag e = trackedEntries.getCompound(i);
            // Tracking is restored directly, without checking that the target still has an active
            // mission.
            if (e.hasUUID("Player") && e.hasUUID("Target")) state.tracked.put(e.getUUID("Player"), e.getUUID("Target"));
        }
        return state;
    }

    /**
     * Finds any record, active or not; a missing player or totem gives an empty Optional.
     */
    Optional<MissionRecord> get(UUID player, MissionKey key) { return Optional.ofNullable(records.getOrDefault(player, Map.of()).get(key)); }

    /**
     * Builds a new list from the active index; its order follows HashMap iteration and is
     * unspecified.
     */
    List<MissionEntry> activeMissions(UUID player) {
        List<MissionEntry> out = new ArrayList<>();
        active.getOrDefault(player, Map.of()).forEach((key, record) -> out.add(new MissionEntry(key, record)));
        return out;
    }

    /**
     * The only write path: it replaces the player's record at this totem and brings the active
     * index, target index, tracking and queues in line with the new record.
     */
    void put(UUID player, MissionKey key, MissionRecord record) {
        OwnerKey ownerKey = new OwnerKey(player, key);
        MissionRecord previous = records.computeIfAbsent(player, ignored -> new HashMap<>()).put(key, record);
        // The previous active record is first unlinked from its target; an active new record is
        // linked again below, possibly under a different target.
        if (previous != null && previous.isActive()) {
            Set<OwnerKey> keys = byTarget.get(previous.target());
            if (keys != null) { keys.remove(ownerKey); if (keys.isEmpty()) byTarget.remove(previous.target()); }
        }
        if (record.isActive()) {
            active.computeIfAbsent(player, ignored -> new HashMap<>()).put(key, record);
            byTarget.computeIfAbsent(record.target(), ignored -> new HashSet<>()).add(ownerKey);
            // The set check stops the same key from being queued twice when one active record
            // replaces another.
            if (queuedValidation.add(ownerKey)) validation.addLast(ownerKey);
        } else {
            Map<MissionKey, MissionRecord> playerActive = active.get(player);
            if (playerActive != null) { playerActive.remove(key); if (playerActive.isEmpty()) active.remove(player); }
            // Tracking is cleared only when the replaced record's target is the one this player
            // tracks.
            if (previous != null && previous.target() != null && previous.target().equals(tracked.get(player))) tracked.remove(player);
            if (queuedCleanup.add(ownerKey)) cleanup.addLast(ownerKey);
        }
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag data, HolderLookup.Provider registries) {
        ListTag entries = new ListTag();
        records.forEach((player, byTotem) -> byTotem.forEach((key, record) -> {
            CompoundTag e = new CompoundTag();
            e.putUUID("Player", player); e.putString("Dimension", key.dimension().toString()); e.putLong("Totem", key.totemPosition().asLong());
            if (record.type() != null) { e.putString("Type", record.type().name()); e.putUUID("Target", record.target()); e.putBoolean("Accepted", record.accepted()); e.putInt("RequiredCount", record.requiredCount()); e.putInt("Reward", record.reward()); e.putString("TargetName", record.targetName()); e.putString("VillageName", record.villageName()); if (record.hasDeadline()) e.putLong("ExpiresAt", record.expiresAtTick()); }
            e.putLong("Created", record.createdTick()); e.putLong("NextAvailable", record.nextAvailableTick()); entries.add(e);
        }));
        data.put("Missions", entries); data.putInt("Version", FORMAT_VERSION);
        ListTag attackEntries = new ListTag(); attacks.forEach((key, tick) -> { CompoundTag e = new CompoundTag(); e.putString("Dimension", key.dimension().toString()); e.putLong("Totem", key.totemPosition().asLong()); e.putLong("Tick", tick); attackEntries.add(e); });
        data.put("RecentAttacks", attackEntries);
        ListTag trackedEntries = new ListTag(); tracked.forEach((player, target) -> { CompoundTag e = new CompoundTag(); e.putUUID("Player", player); e.putUUID("Target", target); trackedEntries.add(e); });
        data.put("TrackedMissions", trackedEntries);
        return data;
    }

    /**
     * Identifies a totem by dimension and position; equality comes from the record, so it can key
     * maps.
     */
    record MissionKey(ResourceLocation dimension, BlockPos totemPosition) {}
    /**
     * One player's mission at one totem; this is the unit queued for validation and cleanup.
     */
    record OwnerKey(UUID player, MissionKey key) {}
    record MissionEntry(MissionKey key, MissionRecord record) {}

    /**
     * Immutable mission state; a record is active only when both type and target are non-null.
     */
    record MissionRecord(OccultVillageMissionType type, UUID target, long createdTick, long nextAvailableTick, boolean accepted,
                         int requiredCount, long expiresAtTick, int reward, String targetName, String villageName) {
        /**
         * Clamps reward to 0..100 (150 becomes 100), cuts both names to 256 characters and turns
         * null names into empty strings.
         */
        MissionRecord { reward = Math.max(0, Math.min(100, reward)); targetName = targetName == null ? "" : targetName.substring(0, Math.min(256, targetName.length())); villageName = villageName == null ? "" : villageName.substring(0, Math.min(256, villageName.length())); }
        /**
         * The shorter constructors default the count to the type's requiredCount (0 with no type),
         * the deadline to -1, the reward to 5 and the names to empty.
         */
        MissionRecord(OccultVillageMissionType type, UUID target, long createdTick, long nextAvailableTick, boolean accepted) {
            this(type, target, createdTick, nextAvailableTick, accepted, type == null ? 0 : type.requiredCount(), -1L);
        }
        MissionRecord(OccultVillageMissionType type, UUID target, long createdTick, long nextAvailableTick, boolean accepted, int requiredCount) {
            this(type, target, createdTick, nextAvailableTick, accepted, requiredCount, -1L);
        }
        MissionRecord(OccultVillageMissionType type, UUID target, long createdTick, long nextAvailableTick, boolean accepted, int requiredCount, long expiresAtTick) {
            this(type, target, createdTick, nextAvailableTick, accepted, requiredCount, expiresAtTick,
                    5, "", "");
        }
        boolean isActive() { return type != null && target != null; }
        boolean isPending() { return isActive() && !accepted; }
        boolean isAccepted() { return isActive() && accepted; }
        /**
         * True only for an active record that is not yet accepted and has a deadline.
         */
        boolean isLegacyPending() { return isPending() && hasDeadline(); }
        boolean hasDeadline() { return expiresAtTick > 0L; }
        /**
         * A record without a deadline never expires; one with a deadline counts as expired from
         * the deadline tick itself.
         */
        boolean isExpired(long now) { return hasDeadline() && now >= expiresAtTick; }
    }
}
