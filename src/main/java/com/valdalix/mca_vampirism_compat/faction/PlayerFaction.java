/*
 * Player faction categories, including disguised, transformed and unknown states.
 */
package com.valdalix.mca_vampirism_compat.faction;

public enum PlayerFaction {
    VAMPIRE,
    HUNTER,
    WEREWOLF,
    TRANSFORMED_WEREWOLF,
    HUMAN_DISGUISED,
    HUMAN,
    UNKNOWN
}
