/*
 * Pairs a player's real and effective faction with disguise and werewolf flags, and the ally check
 * uses only the effective faction.
 */
package com.valdalix.mca_vampirism_compat.faction;

public record PlayerFactionContext(
        PlayerFaction realFaction,
        PlayerFaction effectiveFaction,
        boolean vampireDisguised,
        boolean werewolf,
        boolean transformedWerewolf,
        String source
) {
    public boolean effectiveVampireAlly() {
        return this.effectiveFaction == PlayerFaction.VAMPIRE;
    }
}
