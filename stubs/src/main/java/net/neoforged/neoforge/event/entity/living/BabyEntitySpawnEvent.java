// Stand-in for NeoForge's BabyEntitySpawnEvent: fired when two mobs breed; the child may be replaced, cancelling prevents it.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class BabyEntitySpawnEvent extends Event implements ICancellableEvent {
    private final Mob parentA;
    private final Mob parentB;
    private AgeableMob child;

    /**
     * Unlike NeoForge's event, this stub records no player who caused the breeding and has no
     * getter for one.
     */
    public BabyEntitySpawnEvent(Mob parentA, Mob parentB, AgeableMob proposedChild) {
        this.parentA = parentA;
        this.parentB = parentB;
        this.child = proposedChild;
    }

    public Mob getParentA() {
        return parentA;
    }

    public Mob getParentB() {
        return parentB;
    }

    public AgeableMob getChild() {
        return child;
    }

    public void setChild(AgeableMob proposedChild) {
        this.child = proposedChild;
    }
}
