package net.conczin.mca.entity;

public interface VillagerLike {
}
