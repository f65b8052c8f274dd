/*
 * Keeps one shared set of villager UUIDs that are marked as highlighted. set adds or removes an
 * id, isHighlighted tests whether it is in the set, and clear empties it. A null id is ignored
 * when writing and reads as not highlighted.
 */
package com.valdalix.mca_vampirism_compat.mission;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class MissionHighlightClientState {
    private static final Set<UUID> HIGHLIGHTED = new HashSet<>();

    private MissionHighlightClientState() {
    }

    public static void set(UUID villagerId, boolean highlighted) {
        if (villagerId == null) return;
        if (highlighted) {
            HIGHLIGHTED.add(villagerId);
        } else {
            HIGHLIGHTED.remove(villagerId);
        }
    }

    public static boolean isHighlighted(UUID villagerId) {
        return villagerId != null && HIGHLIGHTED.contains(villagerId);
    }

    public static void clear() {
        HIGHLIGHTED.clear();
    }
}
