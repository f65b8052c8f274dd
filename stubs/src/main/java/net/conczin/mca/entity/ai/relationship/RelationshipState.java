// Stand-in for MCA's RelationshipState: a family tree node's marital state.
package net.conczin.mca.entity.ai.relationship;

public enum RelationshipState {
    SINGLE, ENGAGED, PROMISED, MARRIED_TO_VILLAGER, MARRIED_TO_PLAYER, WIDOW;

    public boolean isMarried() {
        return this == MARRIED_TO_VILLAGER || this == MARRIED_TO_PLAYER;
    }
}
