// Stand-in for Minecraft's Path: the nodes towards a target, how far along it is, and whether it reaches the target.
package net.minecraft.world.level.pathfinder;

import java.util.List;
import net.minecraft.core.BlockPos;

public class Path {
    private final List<Node> nodes;
    private final BlockPos target;
    private final boolean reached;
    private int nextNodeIndex;

    public Path(List<Node> nodes, BlockPos target, boolean reached) {
        this.nodes = List.copyOf(nodes);
        this.target = target;
        this.reached = reached;
    }

    public boolean canReach() {
        return reached;
    }

    public BlockPos getTarget() {
        return target;
    }

    public boolean isDone() {
        return nextNodeIndex >= nodes.size();
    }

    public void advance() {
        nextNodeIndex++;
    }

}
