package net.conczin.mca.entity.ai.brain;

public class VillagerBrain {
}
