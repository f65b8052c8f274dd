// Stand-in for Vampirism's ModTiles: the totem block entity type.
package de.teamlapen.vampirism.core;

import java.util.Set;

import de.teamlapen.vampirism.blockentity.TotemBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModTiles {
    private static final DeferredRegister<BlockEntityType<?>> TILES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "vampirism");

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TotemBlockEntity>> TOTEM =
            TILES.register("totem", () -> new BlockEntityType<>(TotemBlockEntity::new, Set.of(ModBlocks.TOTEM_TOP.get())));

    private ModTiles() {
    }

    static void register(IEventBus modBus) {
        TILES.register(modBus);
    }
}
