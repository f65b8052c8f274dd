// Stand-in for Minecraft's FleeSunGoal: a burning mob under open sky walks to a nearby covered spot.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class FleeSunGoal extends Goal {
    protected final PathfinderMob mob;
    private final double speedModifier;
    private final Level level;
    private BlockPos wanted;

    public FleeSunGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.level = mob.level();
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (mob.getTarget() != null || !level.isDay() || !mob.isOnFire()
                || !level.canSeeSky(mob.blockPosition()) || !mob.getItemBySlot(EquipmentSlot.HEAD).isEmpty()) {
            return false;
        }
        wanted = getHidePos();
        return wanted != null;
    }

    @Override
    public boolean canContinueToUse() {
        return !mob.getNavigation().isDone();
    }

    @Override
    public void start() {
        mob.getNavigation().moveTo(wanted.getX(), wanted.getY(), wanted.getZ(), speedModifier);
    }

    protected BlockPos getHidePos() {
        BlockPos origin = mob.blockPosition();
        for (int i = 0; i < 10; i++) {
            BlockPos candidate = origin.offset(mob.getRandom().nextInt(20) - 10, mob.getRandom().nextInt(6) - 3,
                    mob.getRandom().nextInt(20) - 10);
            // Any covered spot is taken, unlike Minecraft, which also needs the mob's walk-target
            // value there to be below zero.
            if (!level.canSeeSky(candidate)) {
                return candidate;
            }
        }
        return null;
    }
}
