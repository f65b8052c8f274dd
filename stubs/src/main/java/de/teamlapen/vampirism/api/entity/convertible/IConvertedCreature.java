// Stand-in for Vampirism's IConvertedCreature: a creature that was turned into a vampire.
package de.teamlapen.vampirism.api.entity.convertible;

import de.teamlapen.vampirism.api.entity.vampire.IVampire;

public interface IConvertedCreature<T> extends IVampire {
}
