// Stand-in for Vampirism's HunterTableBlock: the hunter research table (hunter expert workstation).
package de.teamlapen.vampirism.blocks;

import net.minecraft.world.level.block.Block;

public class HunterTableBlock extends Block {
    public HunterTableBlock() {
        super(Properties.of());
    }
}
