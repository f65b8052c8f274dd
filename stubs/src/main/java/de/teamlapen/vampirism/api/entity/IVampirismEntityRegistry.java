// Stand-in for Vampirism's IVampirismEntityRegistry: blood values and converters per entity type.
package de.teamlapen.vampirism.api.entity;

import java.util.function.Function;

import de.teamlapen.vampirism.api.datamaps.IEntityBlood;
import de.teamlapen.vampirism.api.entity.convertible.IConvertedCreature;

import net.minecraft.world.entity.PathfinderMob;

public interface IVampirismEntityRegistry {
    IEntityBlood getEntry(PathfinderMob creature);

    Function<PathfinderMob, IConvertedCreature<?>> getConverter(PathfinderMob creature);
}
