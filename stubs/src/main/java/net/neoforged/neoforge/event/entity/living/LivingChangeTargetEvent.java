// Stand-in for NeoForge's LivingChangeTargetEvent: fired before a mob's target changes; the new target may be replaced, cancelling keeps the old one.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingChangeTargetEvent extends LivingEvent implements ICancellableEvent {
    private final ILivingTargetType targetType;
    private final LivingEntity originalTarget;
    private LivingEntity newTarget;

    public LivingChangeTargetEvent(LivingEntity entity, LivingEntity originalTarget, ILivingTargetType targetType) {
        super(entity);
        this.originalTarget = originalTarget;
        this.newTarget = originalTarget;
        this.targetType = targetType;
    }

    public LivingEntity getNewAboutToBeSetTarget() {
        return newTarget;
    }

    public void setNewAboutToBeSetTarget(LivingEntity target) {
        this.newTarget = target;
    }

    public LivingEntity getOriginalAboutToBeSetTarget() {
        return originalTarget;
    }

    public ILivingTargetType getTargetType() {
        return targetType;
    }

    public interface ILivingTargetType {
    }

    public enum LivingTargetType implements ILivingTargetType {
        MOB_TARGET,
        BEHAVIOR_TARGET
    }
}
