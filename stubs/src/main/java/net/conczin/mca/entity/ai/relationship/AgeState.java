package net.conczin.mca.entity.ai.relationship;

public enum AgeState {
}
