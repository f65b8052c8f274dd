/*
 * Clears a boolean "werewolf" field on MCA villagers through reflection and writes server-side
 * debug logs about it. Each of the three public entry points calls clearNativeMarker, which
 * resolves the field once by walking the villager's class hierarchy and caches the result in
 * volatile statics guarded by double-checked locking. After the first lookup, found or not, the
 * scan is never repeated. clearLegacyNativeMarker also strips the saved flag from the entity's NBT
 * before clearing the live field.
 */
package com.valdalix.mca_vampirism_compat.service;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;

import java.lang.reflect.Field;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

/**
 * Keeps MCA villagers out of the native werewolf state by clearing the native
 * werewolf marker and blocking the native physical transformation.
 */
public final class McaNativeWerewolfProtectionService {
    /**
     * Name of the nested compound in the entity tag that may hold the saved werewolf flag.
     */
    private static final String WEREWOLVES_DATA_KEY = "werewolves";
    private static final String WEREWOLF_MARKER_KEY = "werewolf";

    /**
     * Written before nativeMarkerLookupCompleted is set to true, so a thread that sees the flag as
     * true through the volatile read also sees this field.
     */
    private static volatile Field nativeWerewolfMarker;
    /**
     * Once true, lookups return the cached field, or null when none was found, without scanning
     * again.
     */
    private static volatile boolean nativeMarkerLookupCompleted;
    /**
     * Set only when a failure is logged on the server side, so failures hit on the client do not
     * use up the one failure message.
     */
    private static volatile boolean nativeMarkerLookupFailureLogged;

    private McaNativeWerewolfProtectionService() {
    }

    /**
     * The marker is cleared whatever the value of marked; marked only decides whether the
     * server-side log is written.
     */
    public static void ignoreNativeFactionMark(VillagerEntityMCA villager, boolean marked) {
        if (villager == null) {
            return;
        }

        boolean markerWasSet = clearNativeMarker(villager);
        if (marked && villager.level() != null && !villager.level().isClientSide) {
            McaVampirismCompat.debugLog(
                    "[WEREWOLF-NATIVE] ignored native faction mark villager={} markerWasSet={} reason=NO_COMPAT_CONVERSION_CONTEXT",
                    villager.getUUID(),
                    markerWasSet);
        }
    }

    /**
     * Returns the same villager as the result of the transformation, and null for a null villager;
     * transformType is used only in the log.
     */
    public static Object blockNativeTransformation(VillagerEntityMCA villager, Object transformType) {
        if (villager == null) {
            return null;
        }

        clearNativeMarker(villager);
        if (villager.level() != null && !villager.level().isClientSide) {
            McaVampirismCompat.debugLog(
                    "[WEREWOLF-NATIVE] blocked physical transformation villager={} type={} reason=MCA_IDENTITY_PRESERVED",
                    villager.getUUID(),
                    transformType);
        }
        return villager;
    }

    /**
     * Example: a tag with {werewolves:{werewolf:1b}} loses the flag, and the now-empty
     * "werewolves" compound is removed too; if other keys remain, the compound is kept.
     */
    public static void clearLegacyNativeMarker(VillagerEntityMCA villager, CompoundTag entityTag) {
        if (villager == null || entityTag == null) {
            return;
        }

        boolean legacyMarkerFound = false;
        if (entityTag.contains(WEREWOLVES_DATA_KEY, Tag.TAG_COMPOUND)) {
            CompoundTag werewolvesData = entityTag.getCompound(WEREWOLVES_DATA_KEY);
            legacyMarkerFound = werewolvesData.getBoolean(WEREWOLF_MARKER_KEY);
            if (legacyMarkerFound) {
                werewolvesData.remove(WEREWOLF_MARKER_KEY);
                if (werewolvesData.isEmpty()) {
                    entityTag.remove(WEREWOLVES_DATA_KEY);
                }
            }
        }

        // Short-circuit: the live field is touched only when the saved flag was found.
        boolean markerWasSet = legacyMarkerFound && clearNativeMarker(villager);
        if (legacyMarkerFound && villager.level() != null && !villager.level().isClientSide) {
            McaVampirismCompat.debugLog(
                    "[WEREWOLF-NATIVE] cleared legacy native marker villager={} markerWasSet={}",
                    villager.getUUID(),
                    markerWasSet);
        }
    }

    /**
     * Returns the field's value before it was cleared; returns false when no field was found or
     * reading failed.
     */
    private static boolean clearNativeMarker(VillagerEntityMCA villager) {
        Field marker = findNativeMarker(villager);
        if (marker == null) {
            return false;
        }

        try {
            boolean markerWasSet = marker.getBoolean(villager);
            marker.setBoolean(villager, false);
            return markerWasSet;
        } catch (IllegalAccessException exception) {
            logNativeMarkerLookupFailure(villager, exception);
            return false;
        }
    }

    private static Field findNativeMarker(VillagerEntityMCA villager) {
        if (nativeMarkerLookupCompleted) {
            return nativeWerewolfMarker;
        }

        synchronized (McaNativeWerewolfProtectionService.class) {
            if (nativeMarkerLookupCompleted) {
                return nativeWerewolfMarker;
            }

            // Scans from the runtime class up to Object. The first boolean field with a matching
            // name that can be made accessible wins; fields that refuse access are skipped.
            for (Class<?> type = villager.getClass(); type != null; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (field.getType() != boolean.class || !isNativeWerewolfMarkerName(field.getName())) {
                        continue;
                    }

                    if (field.trySetAccessible()) {
                        nativeWerewolfMarker = field;
                        nativeMarkerLookupCompleted = true;
                        return nativeWerewolfMarker;
                    }
                }
            }

            // No match was found, so the lookup is marked done and null is returned from now on.
            nativeMarkerLookupCompleted = true;
            logNativeMarkerLookupFailure(villager, null);
            return null;
        }
    }

    private static boolean isNativeWerewolfMarkerName(String name) {
        // Accepts the exact name "werewolf" or any name ending in "$werewolf".
        return WEREWOLF_MARKER_KEY.equals(name) || name.endsWith("$" + WEREWOLF_MARKER_KEY);
    }

    /**
     * A null exception means the field was not found, and the log reports "field-not-found".
     */
    private static void logNativeMarkerLookupFailure(VillagerEntityMCA villager, Exception exception) {
        if (!nativeMarkerLookupFailureLogged && villager.level() != null && !villager.level().isClientSide) {
            nativeMarkerLookupFailureLogged = true;
            McaVampirismCompat.debugLog(
                    "[WEREWOLF-NATIVE] could not resolve native marker villager={} error={}",
                    villager.getUUID(),
                    exception == null ? "field-not-found" : exception.getClass().getSimpleName());
        }
    }
}
