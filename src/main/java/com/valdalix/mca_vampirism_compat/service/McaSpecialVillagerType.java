/*
 * Kinds of MCA villager, as a special-state classification can report them.
 */
package com.valdalix.mca_vampirism_compat.service;

public enum McaSpecialVillagerType {
    HUMAN_NORMAL,
    HUMAN_INFECTED,
    VAMPIRE,
    HUNTER,
    WEREWOLF,
    DEFENSIVE,
    CURING_VAMPIRE,
    CURING_WEREWOLF,
    CHILD,
    UNKNOWN
}
