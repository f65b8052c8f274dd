/*
 * Reports whether the werewolves mod is loaded, and treats any RuntimeException thrown while
 * querying ModList as not loaded.
 */
package com.valdalix.mca_vampirism_compat.service;

import net.neoforged.fml.ModList;

public final class McaWerewolvesCompat {
    public static final String MOD_ID = "werewolves";

    private McaWerewolvesCompat() {
    }

    public static boolean isAvailable() {
        try {
            return ModList.get().isLoaded(MOD_ID);
        } catch (RuntimeException ignored) {
            return false;
        }
    }
}
