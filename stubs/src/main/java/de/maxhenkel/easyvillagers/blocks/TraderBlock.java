package de.maxhenkel.easyvillagers.blocks;

public class TraderBlock {
}
