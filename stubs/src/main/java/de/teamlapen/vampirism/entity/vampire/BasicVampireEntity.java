// Stand-in for Vampirism's BasicVampireEntity: a native vampire creature (no AI here) whose hits on
// biteable creatures drink their blood and may infect them.
package de.teamlapen.vampirism.entity.vampire;

import de.teamlapen.vampirism.api.entity.vampire.IVampire;
import de.teamlapen.vampirism.api.event.BloodDrinkEvent;
import de.teamlapen.vampirism.entity.ExtendedCreature;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;

public class BasicVampireEntity extends PathfinderMob implements IVampire {
    public BasicVampireEntity(EntityType<? extends BasicVampireEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public LivingEntity getRepresentingEntity() {
        return this;
    }

    /** A successful hit bites a biteable creature (firing EntityDrinkBloodEvent) and infects it one time in four. */
    @Override
    public boolean doHurtTarget(Entity target) {
        boolean hurt = super.doHurtTarget(target);
        if (hurt && target instanceof LivingEntity living) {
            ExtendedCreature.getSafe(living).filter(creature -> creature.canBeBitten(this)).ifPresent(creature -> {
                int blood = creature.onBite(this);
                NeoForge.EVENT_BUS.post(new BloodDrinkEvent.EntityDrinkBloodEvent(this, blood, 1.0F, false,
                        new DrinkBloodContext(living)));
                if (getRandom().nextInt(4) == 0) {
                    creature.tryInfect(this);
                }
            });
        }
        return hurt;
    }
}
