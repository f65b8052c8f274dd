package net.conczin.mca.entity;

public class VillagerEntityMCA {
}
