// Stand-in for Minecraft's PathNavigation: keeps the mob's path and destination and walks it straight, a step per tick.
package net.minecraft.world.entity.ai.navigation;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;

public abstract class PathNavigation {
    private static final int STUCK_TICKS = 100;

    protected final Mob mob;
    protected final Level level;
    protected Path path;
    protected double speedModifier;
    private int ticksWithoutProgress;
    private double lastDistanceSqr = Double.MAX_VALUE;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    /** No terrain search: a target within follow range gets a straight path to it, farther ones none. */
    public Path createPath(BlockPos target, int accuracy) {
        double range = mob.getAttributeValue(Attributes.FOLLOW_RANGE);
        if (target == null || mob.blockPosition().distSqr(target) > range * range) {
            return null;
        }
        return new Path(List.of(new Node(target.getX(), target.getY(), target.getZ())), target.immutable(), true);
    }

    public Path createPath(Entity entity, int accuracy) {
        return createPath(entity.blockPosition(), accuracy);
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        return moveTo(createPath(BlockPos.containing(x, y, z), 1), speed);
    }

    public boolean moveTo(Entity entity, double speed) {
        return moveTo(createPath(entity, 1), speed);
    }

    public boolean moveTo(Path path, double speed) {
        if (path == null) {
            this.path = null;
            return false;
        }
        // Accepts a path that is already done, unlike Minecraft, which then returns false.
        this.path = path;
        this.speedModifier = speed;
        this.ticksWithoutProgress = 0;
        this.lastDistanceSqr = Double.MAX_VALUE;
        return true;
    }

    public Path getPath() {
        return path;
    }

    public BlockPos getTargetPos() {
        return path == null ? null : path.getTarget();
    }

    public boolean isDone() {
        return path == null || path.isDone();
    }

    public boolean isStuck() {
        return path != null && ticksWithoutProgress >= STUCK_TICKS;
    }

    public void stop() {
        path = null;
    }

    public void tick() {
        if (isDone()) {
            return;
        }
        BlockPos target = path.getTarget();
        double dx = target.getX() + 0.5 - mob.getX();
        double dy = target.getY() - mob.getY();
        double dz = target.getZ() + 0.5 - mob.getZ();
        double distanceSqr = dx * dx + dy * dy + dz * dz;
        double step = mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * speedModifier;
        if (distanceSqr <= Math.max(step * step, 0.25)) {
            // Moves the mob by setting its position directly, unlike Minecraft, which steers it
            // through its move control.
            mob.setPos(target.getX() + 0.5, target.getY(), target.getZ() + 0.5);
            path.advance();
            return;
        }
        if (step <= 0.0) {
            ticksWithoutProgress++;
            return;
        }
        double distance = Math.sqrt(distanceSqr);
        mob.setPos(mob.getX() + dx / distance * step, mob.getY() + dy / distance * step, mob.getZ() + dz / distance * step);
        // Minecraft instead checks movement every 100 ticks and stops the path when stuck, whereas
        // here the path stays.
        ticksWithoutProgress = distanceSqr < lastDistanceSqr ? 0 : ticksWithoutProgress + 1;
        lastDistanceSqr = distanceSqr;
    }
}
