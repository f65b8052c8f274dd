/*
 * Holds the ranking key for a candidate target and compares candidates by category first, then
 * faction, then squared distance, with a compact number for logging.
 */
package com.valdalix.mca_vampirism_compat.service;

// Lower priority values rank higher; distance only breaks ties
record TargetPriorityScore(
        int categoryPriority,
        int factionPriority,
        double distanceSqr,
        Object reason,
        String targetType
) {
    /**
     * A null rival always loses. Full equality returns false, so the candidate already held keeps
     * its place.
     */
    boolean isPreferredOver(TargetPriorityScore other) {
        if (other == null) {
            return true;
        }
        if (categoryPriority != other.categoryPriority) {
            return categoryPriority < other.categoryPriority;
        }
        if (factionPriority != other.factionPriority) {
            return factionPriority < other.factionPriority;
        }
        return distanceSqr < other.distanceSqr;
    }

    boolean outranksIgnoringDistance(TargetPriorityScore other) {
        return categoryPriority < other.categoryPriority
                || categoryPriority == other.categoryPriority && factionPriority < other.factionPriority;
    }

    /**
     * Example: category 2, faction 3 and distanceSqr 50 give a distance of floor(7.07) = 7, for a
     * score of 2307. The distance is clamped to the range 0 to 99.
     */
    int logScore() {
        int distanceScore = (int) Math.min(99.0, Math.floor(Math.sqrt(Math.max(0.0, distanceSqr))));
        return categoryPriority * 1000
                + factionPriority * 100
                + distanceScore;
    }
}
