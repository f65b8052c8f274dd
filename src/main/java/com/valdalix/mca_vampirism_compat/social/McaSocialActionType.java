/*
 * Lists the social actions a player can attempt and groups them with predicates used for blocking
 * and penalty rules. CHAT, SMALL_TALK, GENERIC_INTERACTION, DIVORCE and UNKNOWN belong to no
 * group.
 */
package com.valdalix.mca_vampirism_compat.social;

public enum McaSocialActionType {
    GENERIC_INTERACTION,
    CHAT,
    SMALL_TALK,
    JOKE,
    COMPLIMENT,
    GIFT,
    FLIRT,
    KISS,
    ROMANCE,
    PROPOSE,
    MARRIAGE,
    DIVORCE,
    UNKNOWN;

    public boolean isRomanticOrMarriage() {
        return this == FLIRT
                || this == KISS
                || this == ROMANCE
                || this == PROPOSE
                || this == MARRIAGE;
    }

    public boolean isMarriageLike() {
        return this == PROPOSE || this == MARRIAGE;
    }

    /**
     * Positive actions are the only ones that ever roll a social penalty.
     */
    public boolean isPositiveSocialAction() {
        return this == JOKE || this == COMPLIMENT || this == GIFT || isRomanticOrMarriage();
    }

    /**
     * Strong actions are the only ones a vampire villager can hard-block.
     */
    public boolean isStrongPositiveAction() {
        return this == GIFT || isRomanticOrMarriage();
    }
}
