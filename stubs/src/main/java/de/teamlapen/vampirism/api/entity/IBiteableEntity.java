// Stand-in for Vampirism's IBiteableEntity: something a vampire can bite.
package de.teamlapen.vampirism.api.entity;

import de.teamlapen.vampirism.api.entity.vampire.IVampire;

public interface IBiteableEntity {
    boolean canBeBitten(IVampire biter);

    int onBite(IVampire biter);
}
