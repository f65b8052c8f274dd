package net.conczin.mca.entity.ai;

public enum Chore {
}
