// Stand-in for Vampirism's IPlayableFaction: a faction a player can join, up to a highest level.
package de.teamlapen.vampirism.api.entity.factions;

public interface IPlayableFaction<T> extends IFaction<T> {
    int getHighestReachableLevel();
}
