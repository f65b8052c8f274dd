package net.conczin.mca.registry;

public class ProfessionsMCA {
}
