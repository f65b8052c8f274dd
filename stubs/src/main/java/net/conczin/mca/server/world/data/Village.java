// Stand-in for MCA's Village: an id, its buildings, and the box, centre and border derived from them.
package net.conczin.mca.server.world.data;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.conczin.mca.util.BlockBoxExtended;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class Village {
    /** Blocks around the buildings' box that still count as inside the village. */
    public static final int BORDER_MARGIN = 32;

    private final int id;
    private final ServerLevel world;
    private final Map<Integer, Building> buildings = new LinkedHashMap<>();
    private BlockBoxExtended box;
    private BlockPos center;

    public Village(int id, ServerLevel world) {
        this.id = id;
        this.world = world;
    }

    public int getId() {
        return id;
    }

    public Map<Integer, Building> getBuildings() {
        return Collections.unmodifiableMap(buildings);
    }

    /** The box around all buildings, or null before the first building was added. */
    public BlockBoxExtended getBox() {
        return box;
    }

    public BlockPos getCenter() {
        return center;
    }

    public boolean isWithinBorder(BlockPos pos, int margin) {
        return box != null && box.contains(pos.getX(), pos.getY(), pos.getZ(), BORDER_MARGIN + margin);
    }

    public void addBuilding(Building building) {
        buildings.put(building.getId(), building);
        calculateDimensions();
    }

    public void removeBuilding(int id) {
        buildings.remove(id);
        if (!buildings.isEmpty()) {
            calculateDimensions();
        }
    }

    public void calculateDimensions() {
        if (buildings.isEmpty()) {
            return;
        }
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (Building b : buildings.values()) {
            minX = Math.min(minX, b.getPos0().getX());
            minY = Math.min(minY, b.getPos0().getY());
            minZ = Math.min(minZ, b.getPos0().getZ());
            maxX = Math.max(maxX, b.getPos1().getX());
            maxY = Math.max(maxY, b.getPos1().getY());
            maxZ = Math.max(maxZ, b.getPos1().getZ());
        }
        box = new BlockBoxExtended(minX, minY, minZ, maxX, maxY, maxZ);
        center = new BlockPos((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2);
    }
}
