// Stand-in for Minecraft's PoiRecord: one point of interest, its type and its free tickets.
package net.minecraft.world.entity.ai.village.poi;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

public class PoiRecord {
    private final BlockPos pos;
    private final Holder<PoiType> poiType;
    private int freeTickets;

    public PoiRecord(BlockPos pos, Holder<PoiType> poiType) {
        this.pos = pos.immutable();
        this.poiType = poiType;
        this.freeTickets = poiType.value().maxTickets();
    }

    public BlockPos getPos() {
        return pos;
    }

    public Holder<PoiType> getPoiType() {
        return poiType;
    }

    /**
     * Tickets change here with no dirty callback; the game's record takes one in its constructor
     * and runs it on each ticket taken or released.
     */
    public boolean acquireTicket() {
        if (freeTickets <= 0) {
            return false;
        }
        freeTickets--;
        return true;
    }

    public boolean releaseTicket() {
        if (freeTickets >= poiType.value().maxTickets()) {
            return false;
        }
        freeTickets++;
        return true;
    }

    public boolean hasSpace() {
        return freeTickets > 0;
    }

    public boolean isOccupied() {
        return freeTickets != poiType.value().maxTickets();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PoiRecord other && other.pos.equals(pos) && other.poiType.equals(poiType);
    }

    @Override
    public int hashCode() {
        return pos.hashCode();
    }
}
