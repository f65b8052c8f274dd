// Stand-in for Werewolves' villager mixin: vanilla villagers carry a werewolf faction mark and a
// full-moon transformation that replaces the villager with a new werewolf-form entity.
package de.teamlapen.werewolves.mixin;

import de.teamlapen.werewolves.api.entities.werewolf.TransformType;
import de.teamlapen.werewolves.api.entities.werewolf.WerewolfTransformable;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import org.spongepowered.asm.mixin.Mixin;

@Mixin(Villager.class)
public abstract class VillagerMixin implements WerewolfTransformable {
    private boolean werewolf;

    public void setWerewolfFaction(boolean werewolf) {
        this.werewolf = werewolf;
    }

    public WerewolfTransformable transformToWerewolf(TransformType type) {
        Villager self = (Villager) (Object) this;
        // A new villager here; Werewolves spawns a werewolf entity instead.
        Villager form = EntityType.VILLAGER.create(self.level());
        if (form == null) {
            return null;
        }
        form.moveTo(self.getX(), self.getY(), self.getZ(), self.getYRot(), self.getXRot());
        self.level().addFreshEntity(form);
        self.discard();
        return (WerewolfTransformable) form;
    }
}
