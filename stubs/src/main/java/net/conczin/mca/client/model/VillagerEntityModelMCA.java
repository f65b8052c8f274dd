package net.conczin.mca.client.model;

public class VillagerEntityModelMCA {
}
