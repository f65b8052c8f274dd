// Stand-in for Vampirism's DrinkBloodContext: blood drunk from a living entity.
package de.teamlapen.vampirism.entity.vampire;

import java.util.Optional;

import de.teamlapen.vampirism.api.entity.vampire.IDrinkBloodContext;

import net.minecraft.world.entity.LivingEntity;

public class DrinkBloodContext implements IDrinkBloodContext {
    private final LivingEntity entity;

    public DrinkBloodContext(LivingEntity entity) {
        this.entity = entity;
    }

    @Override
    public Optional<LivingEntity> getEntity() {
        return Optional.ofNullable(entity);
    }
}
