// Stand-in for Minecraft's PoiTypes: finds the registered point-of-interest type of a block state.
package net.minecraft.world.entity.ai.village.poi;

import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public final class PoiTypes {
    private PoiTypes() {
    }

    public static Optional<Holder<PoiType>> forState(BlockState state) {
        Registry<PoiType> registry = BuiltInRegistries.POINT_OF_INTEREST_TYPE;
        // The first match in key order wins; the game allows each state only one type.
        for (ResourceLocation id : registry.keySet()) {
            Optional<? extends Holder<PoiType>> holder = registry.getHolder(id);
            if (holder.isPresent() && holder.get().value().is(state)) {
                return Optional.of(holder.get());
            }
        }
        return Optional.empty();
    }
}
