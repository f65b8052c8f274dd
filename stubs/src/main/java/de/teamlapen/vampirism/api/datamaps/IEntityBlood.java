// Stand-in for Vampirism's IEntityBlood: the blood data map entry of an entity type.
package de.teamlapen.vampirism.api.datamaps;

public interface IEntityBlood {
    int blood();
}
