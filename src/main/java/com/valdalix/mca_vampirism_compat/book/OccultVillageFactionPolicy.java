/*
 * Holds two static checks used for occult village delivery. Only three fixed faction IDs count as
 * supported. A totem counts as active only when it is complete, inside a village, not disabled and
 * has at least one village POI.
 */
package com.valdalix.mca_vampirism_compat.book;

import java.util.Set;

public final class OccultVillageFactionPolicy {
    private static final Set<String> SUPPORTED_FACTIONS = Set.of(
            "vampirism:vampire",
            "vampirism:hunter",
            "werewolves:werewolf"
    );

    private OccultVillageFactionPolicy() {
    }

    public static boolean isSupportedFactionId(String factionId) {
        // The null check is needed because a Set.of set throws NullPointerException from
        // contains(null).
        return factionId != null && SUPPORTED_FACTIONS.contains(factionId);
    }

    public static boolean isActiveVillageTotem(boolean complete, boolean insideVillage, boolean disabled, int villagePoiCount) {
        // A POI count of zero or less makes the totem inactive even when every flag passes.
        return complete && insideVillage && !disabled && villagePoiCount > 0;
    }
}
