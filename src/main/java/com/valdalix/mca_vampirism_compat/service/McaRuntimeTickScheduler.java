package com.valdalix.mca_vampirism_compat.service;

/** Stable entity staggering for high-frequency runtime guards. */
final class McaRuntimeTickScheduler {
    static final int DORMANT_STATE_INSPECTION_INTERVAL_TICKS = 20;
    static final int DEFENSIVE_MAINTENANCE_INTERVAL_TICKS = 20;

    private McaRuntimeTickScheduler() {
    }

    /**
     * Returns whether the current tick belongs to this entity's stable slot.
     */
    static boolean isScheduled(long gameTime, int entityId, int interval) {
        // Non-positive intervals are clamped to 1, meaning every tick.
        int safeInterval = Math.max(1, interval);
        // floorMod keeps negative ids in range 0..interval-1; e.g. id -3, interval 20 gives slot
        // 17, so it runs when gameTime % 20 == 17.
        return gameTime % safeInterval == Math.floorMod(entityId, safeInterval);
    }
}
