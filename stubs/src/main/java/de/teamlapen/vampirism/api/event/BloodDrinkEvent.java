// Stand-in for Vampirism's BloodDrinkEvent: fired when a vampire player or creature drinks blood.
package de.teamlapen.vampirism.api.event;

import de.teamlapen.vampirism.api.entity.player.vampire.IVampirePlayer;
import de.teamlapen.vampirism.api.entity.vampire.IDrinkBloodContext;
import de.teamlapen.vampirism.api.entity.vampire.IVampire;

import net.neoforged.bus.api.Event;

public abstract class BloodDrinkEvent extends Event {
    private final IVampire vampire;
    private final IDrinkBloodContext bloodSource;
    private int amount;
    private float saturationModifier;
    private boolean useRemaining;

    protected BloodDrinkEvent(IVampire vampire, int amount, float saturationModifier, boolean useRemaining,
            IDrinkBloodContext bloodSource) {
        this.vampire = vampire;
        this.amount = amount;
        this.saturationModifier = saturationModifier;
        this.useRemaining = useRemaining;
        this.bloodSource = bloodSource;
    }

    public IVampire getVampire() {
        return vampire;
    }

    public IDrinkBloodContext getBloodSource() {
        return bloodSource;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public float getSaturation() {
        return saturationModifier;
    }

    public void setSaturationModifier(float saturationModifier) {
        this.saturationModifier = saturationModifier;
    }

    public boolean useRemaining() {
        return useRemaining;
    }

    public void setUseRemaining(boolean useRemaining) {
        this.useRemaining = useRemaining;
    }

    public static class PlayerDrinkBloodEvent extends BloodDrinkEvent {
        public PlayerDrinkBloodEvent(IVampirePlayer vampire, int amount, float saturationModifier,
                boolean useRemaining, IDrinkBloodContext bloodSource) {
            super(vampire, amount, saturationModifier, useRemaining, bloodSource);
        }

        @Override
        public IVampirePlayer getVampire() {
            return (IVampirePlayer) super.getVampire();
        }
    }

    public static class EntityDrinkBloodEvent extends BloodDrinkEvent {
        public EntityDrinkBloodEvent(IVampire vampire, int amount, float saturationModifier,
                boolean useRemaining, IDrinkBloodContext bloodSource) {
            super(vampire, amount, saturationModifier, useRemaining, bloodSource);
        }
    }
}
