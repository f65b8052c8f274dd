package de.maxhenkel.easyvillagers.items;

public class VillagerItem {
}
