// Stand-in for MCA's BlockBoxExtended: the vanilla bounding box MCA uses for village extents.
package net.conczin.mca.util;

import net.minecraft.world.level.levelgen.structure.BoundingBox;

public class BlockBoxExtended extends BoundingBox {
    public BlockBoxExtended(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        super(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /** True when the position lies inside this box grown by margin blocks on every side. */
    public boolean contains(int x, int y, int z, int margin) {
        return x >= minX() - margin && x <= maxX() + margin
                && y >= minY() - margin && y <= maxY() + margin
                && z >= minZ() - margin && z <= maxZ() + margin;
    }
}
