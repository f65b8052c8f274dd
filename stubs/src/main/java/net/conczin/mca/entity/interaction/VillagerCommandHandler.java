package net.conczin.mca.entity.interaction;

public class VillagerCommandHandler {
}
