// Stand-in for Vampirism's IExtendedCreatureVampirism: blood and conversion state of a creature.
package de.teamlapen.vampirism.api.entity;

import de.teamlapen.vampirism.api.entity.convertible.IConvertedCreature;
import de.teamlapen.vampirism.api.entity.vampire.IVampire;

import net.minecraft.world.entity.PathfinderMob;

public interface IExtendedCreatureVampirism extends IBiteableEntity {
    PathfinderMob getEntity();

    int getBlood();

    int getMaxBlood();

    void setBlood(int blood);

    boolean canBecomeVampire();

    boolean canBeInfected(IVampire vampire);

    boolean tryInfect(IVampire vampire);

    IConvertedCreature<?> makeVampire();
}
