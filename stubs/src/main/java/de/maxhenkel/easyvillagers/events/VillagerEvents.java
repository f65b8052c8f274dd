package de.maxhenkel.easyvillagers.events;

public class VillagerEvents {
}
