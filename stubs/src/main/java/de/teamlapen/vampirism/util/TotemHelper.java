// Stand-in for Vampirism's TotemHelper: finds the loaded village totem responsible for a position.
package de.teamlapen.vampirism.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;

import de.teamlapen.vampirism.api.world.ITotem;
import de.teamlapen.vampirism.blockentity.TotemBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.village.poi.PoiRecord;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public final class TotemHelper {
    private static final Map<Level, Set<TotemBlockEntity>> TOTEMS = new WeakHashMap<>();

    private TotemHelper() {
    }

    public static synchronized void addTotem(TotemBlockEntity totem) {
        TOTEMS.computeIfAbsent(totem.getLevel(), level -> Collections.newSetFromMap(new WeakHashMap<>())).add(totem);
    }

    public static synchronized void removeTotem(TotemBlockEntity totem) {
        Set<TotemBlockEntity> totems = TOTEMS.get(totem.getLevel());
        if (totems != null) {
            totems.remove(totem);
        }
    }

    /** Whether another loaded, enabled totem of the level already owns one of these village POIs. */
    public static synchronized boolean isClaimedByOtherTotem(TotemBlockEntity totem, Set<PoiRecord> village) {
        Set<TotemBlockEntity> totems = TOTEMS.get(totem.getLevel());
        if (totems == null) {
            return false;
        }
        return totems.stream()
                .filter(other -> other != totem && !other.isRemoved() && other.isActive())
                .anyMatch(other -> !Collections.disjoint(other.getVillagePois(), village));
    }

    /**
     * The totem whose village area holds the position, the nearest if several do. Only loaded totems
     * are known here, so mustBeLoaded changes nothing.
     */
    public static synchronized Optional<ITotem> getTotemNearPos(ServerLevel level, BlockPos pos, boolean mustBeLoaded) {
        Set<TotemBlockEntity> totems = TOTEMS.get(level);
        if (totems == null) {
            return Optional.empty();
        }
        return totems.stream()
                .filter(totem -> !totem.isRemoved())
                .filter(totem -> contains(totem.getVillageArea(), pos))
                .min(Comparator.comparingDouble(totem -> totem.getBlockPos().distSqr(pos)))
                .map(ITotem.class::cast);
    }

    private static boolean contains(AABB area, BlockPos pos) {
        return area != null && area.contains(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
    }
}
