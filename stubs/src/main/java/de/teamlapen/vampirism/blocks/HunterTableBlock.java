package de.teamlapen.vampirism.blocks;

public class HunterTableBlock {
}
