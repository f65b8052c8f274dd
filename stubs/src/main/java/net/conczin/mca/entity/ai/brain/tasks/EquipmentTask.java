package net.conczin.mca.entity.ai.brain.tasks;

public class EquipmentTask {
}
