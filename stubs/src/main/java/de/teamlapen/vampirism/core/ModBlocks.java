// Stand-in for Vampirism's ModBlocks: the workstation and totem blocks the compat uses.
package de.teamlapen.vampirism.core;

import de.teamlapen.vampirism.blocks.HunterTableBlock;
import de.teamlapen.vampirism.blocks.TotemTopBlock;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "vampirism");

    public static final DeferredHolder<Block, Block> ALTAR_INSPIRATION =
            BLOCKS.register("altar_inspiration", () -> new Block(BlockBehaviour.Properties.of()));
    public static final DeferredHolder<Block, HunterTableBlock> HUNTER_TABLE =
            BLOCKS.register("hunter_table", HunterTableBlock::new);
    public static final DeferredHolder<Block, Block> TOTEM_BASE =
            BLOCKS.register("totem_base", () -> new Block(BlockBehaviour.Properties.of()));
    public static final DeferredHolder<Block, TotemTopBlock> TOTEM_TOP =
            BLOCKS.register("totem_top", TotemTopBlock::new);

    private ModBlocks() {
    }

    static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
    }
}
