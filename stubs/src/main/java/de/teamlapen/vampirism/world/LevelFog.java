// Stand-in for Vampirism's LevelFog: the artificial vampire fog areas of a level, one per totem.
package de.teamlapen.vampirism.world;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class LevelFog {
    private static final Map<Level, LevelFog> FOGS = Collections.synchronizedMap(new WeakHashMap<>());

    private final Map<BlockPos, AABB> fogAreas = new ConcurrentHashMap<>();

    public static Optional<LevelFog> getOpt(Level level) {
        return level == null ? Optional.empty() : Optional.of(FOGS.computeIfAbsent(level, l -> new LevelFog()));
    }

    /** Sets the fog area of the totem at the position; a null box removes it. */
    public void updateArtificialFogBoundingBox(BlockPos totemPos, AABB box) {
        if (box == null) {
            fogAreas.remove(totemPos);
        } else {
            fogAreas.put(totemPos.immutable(), box);
        }
    }

    public boolean isInsideArtificialVampireFogArea(BlockPos pos) {
        return fogAreas.values().stream().anyMatch(box -> box.contains(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5));
    }
}
