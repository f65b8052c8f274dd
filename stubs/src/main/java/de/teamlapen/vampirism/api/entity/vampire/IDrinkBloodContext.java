// Stand-in for Vampirism's IDrinkBloodContext: what blood is drunk from.
package de.teamlapen.vampirism.api.entity.vampire;

import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;

public interface IDrinkBloodContext {
    Optional<LivingEntity> getEntity();
}
