package de.maxhenkel.easyvillagers.blocks;

public class TraderBlockBase {
}
