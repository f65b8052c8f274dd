/*
 * Names the weapon assigned to a hunter villager, gives each a string form for saving, and
 * provides a random roll that picks between stake and pitchfork.
 */
package com.valdalix.mca_vampirism_compat.service;

public enum HunterWeaponSelection {
    UNASSIGNED(""),
    PITCHFORK("pitchfork"),
    STAKE("stake");

    private final String serializedName;

    HunterWeaponSelection(final String serializedName) {
        this.serializedName = serializedName;
    }

    public String serializedName() {
        return serializedName;
    }

    /**
     * Unknown names and null fall back to UNASSIGNED, and so does the empty string.
     */
    public static HunterWeaponSelection fromSerializedName(final String value) {
        for (HunterWeaponSelection selection : values()) {
            if (selection.serializedName.equals(value)) {
                return selection;
            }
        }
        return UNASSIGNED;
    }

    public static HunterWeaponSelection roll(final double randomValue, final double stakeChance) {
        // The chance is clamped to 0..1; with a chance of 0.25, a roll of 0.1 gives STAKE and 0.3
        // gives PITCHFORK. A NaN chance always gives PITCHFORK.
        double boundedChance = Math.max(0.0D, Math.min(1.0D, stakeChance));
        return randomValue < boundedChance ? STAKE : PITCHFORK;
    }
}
