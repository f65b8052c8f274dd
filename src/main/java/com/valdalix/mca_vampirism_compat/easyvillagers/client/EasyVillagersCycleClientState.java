/*
 * Keeps one client-side enabled flag tied to a single container id, plus a revision counter that
 * every change increments, so a caller can notice updates by comparing against the number it last
 * saw.
 */
package com.valdalix.mca_vampirism_compat.easyvillagers.client;

/**
 * Current-container UI state only. State is bound to a container id, so it only applies
 * to the container it was recorded for.
 */
public final class EasyVillagersCycleClientState {
    /**
     * The value -1 marks that no container is recorded, and clear() sets it back to -1.
     */
    private static int containerId = -1;
    private static boolean enabled;
    private static int revision;

    private EasyVillagersCycleClientState() {}

    public static void update(int newContainerId, boolean newEnabled) {
        containerId = newContainerId;
        enabled = newEnabled;
        revision++;
    }

    public static boolean isEnabledFor(int currentContainerId) {
        return enabled && containerId == currentContainerId;
    }

    public static boolean hasStateFor(int currentContainerId) {
        return containerId == currentContainerId;
    }

    /**
     * Returns -1 when the id differs, which a caller can treat as having no state.
     */
    public static int revisionFor(int currentContainerId) {
        return hasStateFor(currentContainerId) ? revision : -1;
    }

    /**
     * Counts a revision only when the flag actually flips from true to false.
     */
    public static void disable(int currentContainerId) {
        if (hasStateFor(currentContainerId) && enabled) {
            enabled = false;
            revision++;
        }
    }

    public static void clear() {
        containerId = -1;
        enabled = false;
        revision++;
    }
}
