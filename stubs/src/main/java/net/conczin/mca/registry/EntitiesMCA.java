package net.conczin.mca.registry;

public class EntitiesMCA {
}
