// Stand-in for Vampirism's IFactionPlayerHandler: the faction and level a player has.
package de.teamlapen.vampirism.api.entity.factions;

public interface IFactionPlayerHandler {
    IPlayableFaction<?> getCurrentFaction();

    int getCurrentLevel();

    int getCurrentLevel(IPlayableFaction<?> faction);

    boolean isInFaction(IPlayableFaction<?> faction);

    boolean setFactionAndLevel(IPlayableFaction<?> faction, int level);
}
