package de.maxhenkel.easyvillagers.blocks.tileentity;

public class TraderTileentityBase {
}
