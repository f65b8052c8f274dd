// Stand-in for MCA's VillageManager: the villages of one level; a new building joins the village whose border holds it.
package net.conczin.mca.server.world.data;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class VillageManager {
    private static final Map<ServerLevel, VillageManager> MANAGERS = new WeakHashMap<>();

    private final ServerLevel world;
    private final Map<Integer, Village> villages = new LinkedHashMap<>();
    private int nextVillageId;
    private int nextBuildingId;

    private VillageManager(ServerLevel world) {
        this.world = world;
    }

    public static synchronized VillageManager get(ServerLevel world) {
        return MANAGERS.computeIfAbsent(world, VillageManager::new);
    }

    public Stream<Village> findVillages(Predicate<Village> predicate) {
        return villages.values().stream().filter(predicate);
    }

    /** The village with the closest centre whose border (grown by margin) holds the position. */
    public Optional<Village> findNearestVillage(BlockPos pos, int margin) {
        return findVillages(v -> v.isWithinBorder(pos, margin))
                .min(Comparator.comparingDouble(v -> v.getCenter().distSqr(pos)));
    }

    /** Adds a building spanning the two corners, to the village around it or to a new village. */
    public Building addBuilding(BlockPos pos0, BlockPos pos1) {
        Building building = new Building(nextBuildingId++, pos0, pos1);
        Village village = findNearestVillage(building.getCenter(), 0).orElseGet(() -> {
            Village created = new Village(nextVillageId++, world);
            villages.put(created.getId(), created);
            return created;
        });
        village.addBuilding(building);
        return building;
    }
}
