// Stand-in for MCA's Building: a numbered box of blocks that belongs to a village.
package net.conczin.mca.server.world.data;

import net.minecraft.core.BlockPos;

public class Building {
    private final int id;
    private final BlockPos pos0;
    private final BlockPos pos1;

    public Building(int id, BlockPos pos0, BlockPos pos1) {
        this.id = id;
        this.pos0 = new BlockPos(Math.min(pos0.getX(), pos1.getX()), Math.min(pos0.getY(), pos1.getY()), Math.min(pos0.getZ(), pos1.getZ()));
        this.pos1 = new BlockPos(Math.max(pos0.getX(), pos1.getX()), Math.max(pos0.getY(), pos1.getY()), Math.max(pos0.getZ(), pos1.getZ()));
    }

    public int getId() {
        return id;
    }

    public BlockPos getPos0() {
        return pos0;
    }

    public BlockPos getPos1() {
        return pos1;
    }

    public BlockPos getCenter() {
        return new BlockPos((pos0.getX() + pos1.getX()) / 2, (pos0.getY() + pos1.getY()) / 2, (pos0.getZ() + pos1.getZ()) / 2);
    }
}
