// Stand-in for Minecraft's LookControl: where a mob wants to look; turns its head each tick.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected boolean lookAtCooldown;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) {
        setLookAt(entity.getX(), entity.getY() + entity.getBbHeight() * 0.85, entity.getZ());
    }

    public void setLookAt(double x, double y, double z) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        lookAtCooldown = true;
    }

    /**
     * Sets body yaw in one step and ignores the rotation limits, unlike Minecraft, which eases the
     * head toward the target.
     */
    public void tick() {
        if (lookAtCooldown) {
            lookAtCooldown = false;
            double dx = wantedX - mob.getX();
            double dz = wantedZ - mob.getZ();
            mob.setYRot((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0));
        }
    }
}
