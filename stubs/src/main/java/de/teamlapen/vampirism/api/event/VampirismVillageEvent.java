// Stand-in for Vampirism's VampirismVillageEvent: events a village totem fires during captures.
package de.teamlapen.vampirism.api.event;

import java.util.List;

import de.teamlapen.vampirism.api.entity.factions.IFaction;
import de.teamlapen.vampirism.api.world.ITotem;

import net.minecraft.world.entity.npc.Villager;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class VampirismVillageEvent extends Event {
    private final ITotem totem;

    protected VampirismVillageEvent(ITotem totem) {
        this.totem = totem;
    }

    public ITotem getTotem() {
        return totem;
    }

    public IFaction<?> getControllingFaction() {
        return totem.getControllingFaction();
    }

    /** Fired before a villager of a captured hunter village is replaced by an aggressive one. */
    public static class MakeAggressive extends VampirismVillageEvent implements ICancellableEvent {
        private final Villager oldVillager;

        public MakeAggressive(ITotem totem, Villager oldVillager) {
            super(totem);
            this.oldVillager = oldVillager;
        }

        public Villager getOldVillager() {
            return oldVillager;
        }
    }

    /** Fired when a faction starts capturing the village. */
    public static class InitiateCapture extends VampirismVillageEvent implements ICancellableEvent {
        private final IFaction<?> capturingFaction;

        public InitiateCapture(ITotem totem, IFaction<?> capturingFaction) {
            super(totem);
            this.capturingFaction = capturingFaction;
        }

        public IFaction<?> getCapturingFaction() {
            return capturingFaction;
        }
    }

    /** Fired when a capture starts, to set the attacking and defending strength. */
    public static class DefineRaidStrength extends VampirismVillageEvent {
        private float attackStrength;
        private float defendStrength;

        public DefineRaidStrength(ITotem totem, float attackStrength, float defendStrength) {
            super(totem);
            this.attackStrength = attackStrength;
            this.defendStrength = defendStrength;
        }

        public float getAttackStrength() {
            return attackStrength;
        }

        public void setAttackStrength(float attackStrength) {
            this.attackStrength = attackStrength;
        }

        public float getDefendStrength() {
            return defendStrength;
        }

        public void setDefendStrength(float defendStrength) {
            this.defendStrength = defendStrength;
        }
    }

    /** Fired around the handling of the village's villagers when a capture completes. */
    public abstract static class VillagerCaptureFinish extends VampirismVillageEvent {
        private final IFaction<?> capturingFaction;
        private final IFaction<?> controllingFaction;
        private final List<Villager> villager;
        private final boolean forced;

        protected VillagerCaptureFinish(ITotem totem, IFaction<?> capturingFaction, IFaction<?> controllingFaction,
                List<Villager> villager, boolean forced) {
            super(totem);
            this.capturingFaction = capturingFaction;
            this.controllingFaction = controllingFaction;
            this.villager = villager;
            this.forced = forced;
        }

        public IFaction<?> getCapturingFaction() {
            return capturingFaction;
        }

        @Override
        public IFaction<?> getControllingFaction() {
            return controllingFaction;
        }

        public List<Villager> getVillager() {
            return villager;
        }

        public boolean isForced() {
            return forced;
        }

        public static class Pre extends VillagerCaptureFinish {
            public Pre(ITotem totem, IFaction<?> capturingFaction, IFaction<?> controllingFaction,
                    List<Villager> villager, boolean forced) {
                super(totem, capturingFaction, controllingFaction, villager, forced);
            }
        }

        public static class Post extends VillagerCaptureFinish {
            public Post(ITotem totem, IFaction<?> capturingFaction, IFaction<?> controllingFaction,
                    List<Villager> villager, boolean forced) {
                super(totem, capturingFaction, controllingFaction, villager, forced);
            }
        }
    }
}
