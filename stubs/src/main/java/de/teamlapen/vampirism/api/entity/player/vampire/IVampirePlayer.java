// Stand-in for Vampirism's IVampirePlayer: the vampire side of a player and its bite decisions.
package de.teamlapen.vampirism.api.entity.player.vampire;

import de.teamlapen.vampirism.api.entity.IBiteableEntity;
import de.teamlapen.vampirism.api.entity.player.IFactionPlayer;
import de.teamlapen.vampirism.api.entity.vampire.IVampire;

import net.minecraft.world.entity.LivingEntity;

public interface IVampirePlayer extends IVampire, IFactionPlayer<IVampirePlayer>, IBiteableEntity {
    BITE_TYPE determineBiteType(LivingEntity target);

    int getBloodLevel();

    enum BITE_TYPE {
        ATTACK, SUCK_BLOOD_CREATURE, SUCK_BLOOD_PLAYER, SUCK_BLOOD_HUNTER_PLAYER, NONE
    }
}
