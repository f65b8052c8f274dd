/*
 * Registers point-of-interest types that mark Vampirism's inspiration altar and hunter table as
 * workstations, plus the Werewolves stone altar when that mod is loaded. Each type matches every
 * block state of its block, with one ticket and a valid range of one. A static flag makes register
 * run only once, so the deferred register is attached to the mod bus a single time.
 */
package com.valdalix.mca_vampirism_compat.registry;

import de.teamlapen.vampirism.core.ModBlocks;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModSpecialistWorkstations {
    public static final ResourceLocation VAMPIRE_SPECIALIST_ALTAR_ID =
            ResourceLocation.fromNamespaceAndPath("mca_vamp_compat", "vampire_specialist_altar");
    public static final ResourceLocation HUNTER_SPECIALIST_TABLE_ID =
            ResourceLocation.fromNamespaceAndPath("mca_vamp_compat", "hunter_specialist_table");
    public static final ResourceLocation WEREWOLF_SPECIALIST_ALTAR_ID =
            ResourceLocation.fromNamespaceAndPath("mca_vamp_compat", "werewolf_specialist_altar");
    private static final String WEREWOLVES_MOD_ID = "werewolves";
    private static final ResourceLocation WEREWOLF_STONE_ALTAR =
            ResourceLocation.fromNamespaceAndPath(WEREWOLVES_MOD_ID, "stone_altar");

    private static final DeferredRegister<PoiType> POI_TYPES =
            DeferredRegister.create(Registries.POINT_OF_INTEREST_TYPE, "mca_vamp_compat");

    /**
     * The first register call sets this flag, and later calls return at once so the same names are
     * never registered twice.
     */
    private static boolean registered;

    private ModSpecialistWorkstations() {
    }

    public static void register(final IEventBus modBus) {
        if (registered) {
            return;
        }
        registered = true;

        POI_TYPES.register("vampire_specialist_altar", () -> createPoi(ModBlocks.ALTAR_INSPIRATION.get()));
        POI_TYPES.register("hunter_specialist_table", () -> createPoi(ModBlocks.HUNTER_TABLE.get()));
        // Werewolves is checked at registration time; when it is absent, no POI is registered
        // under WEREWOLF_SPECIALIST_ALTAR_ID.
        if (isWerewolvesLoaded()) {
            POI_TYPES.register("werewolf_specialist_altar", ModSpecialistWorkstations::createWerewolfPoi);
        }
        POI_TYPES.register(modBus);
    }

    /**
     * This runs lazily inside the registry event. BuiltInRegistries.BLOCK.get returns the default
     * air block for an unknown id, so the air check is what catches a missing stone altar.
     */
    private static PoiType createWerewolfPoi() {
        Block altar = BuiltInRegistries.BLOCK.get(WEREWOLF_STONE_ALTAR);
        if (altar == null || altar.defaultBlockState().isAir()) {
            throw new IllegalStateException("Werewolves is loaded without its stone altar block");
        }
        return createPoi(altar);
    }

    private static PoiType createPoi(final Block block) {
        // Every possible state is included, so the block counts in any facing or property
        // combination; Set.copyOf gives an immutable set.
        Set<BlockState> states = Set.copyOf(block.getStateDefinition().getPossibleStates());
        return new PoiType(states, 1, 1);
    }

    private static boolean isWerewolvesLoaded() {
        ModList modList = ModList.get();
        // A null ModList is treated as Werewolves not being loaded.
        return modList != null && modList.isLoaded(WEREWOLVES_MOD_ID);
    }
}
