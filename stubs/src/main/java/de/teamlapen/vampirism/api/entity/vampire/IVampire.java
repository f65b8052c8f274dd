// Stand-in for Vampirism's IVampire: a vampire (player or creature) and the entity behind it.
package de.teamlapen.vampirism.api.entity.vampire;

import net.minecraft.world.entity.LivingEntity;

public interface IVampire {
    LivingEntity getRepresentingEntity();
}
