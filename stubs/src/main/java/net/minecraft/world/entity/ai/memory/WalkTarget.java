// Stand-in for Minecraft's WalkTarget: where a brain wants to walk (speed and closeness are not kept).
package net.minecraft.world.entity.ai.memory;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.behavior.BlockPosTracker;
import net.minecraft.world.entity.ai.behavior.PositionTracker;

public class WalkTarget {
    private final PositionTracker target;

    public WalkTarget(BlockPos target, float speedModifier, int closeEnoughDist) {
        this(new BlockPosTracker(target), speedModifier, closeEnoughDist);
    }

    public WalkTarget(PositionTracker target, float speedModifier, int closeEnoughDist) {
        this.target = target;
    }

    public PositionTracker getTarget() {
        return target;
    }
}
