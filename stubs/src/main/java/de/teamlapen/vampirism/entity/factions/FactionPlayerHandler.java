// Stand-in for Vampirism's FactionPlayerHandler: one per player, holds its faction and level.
package de.teamlapen.vampirism.entity.factions;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import de.teamlapen.vampirism.api.entity.factions.IFactionPlayerHandler;
import de.teamlapen.vampirism.api.entity.factions.IPlayableFaction;

import net.minecraft.world.entity.player.Player;

public class FactionPlayerHandler implements IFactionPlayerHandler {
    /**
     * Handlers live only in memory here, weakly keyed by player, so faction and level are lost on
     * reload, unlike Vampirism's player data, which is saved with the player.
     */
    private static final Map<Player, FactionPlayerHandler> HANDLERS = Collections.synchronizedMap(new WeakHashMap<>());

    private IPlayableFaction<?> currentFaction;
    private int currentLevel;

    public static FactionPlayerHandler get(Player player) {
        return HANDLERS.computeIfAbsent(player, p -> new FactionPlayerHandler());
    }

    @Override
    public IPlayableFaction<?> getCurrentFaction() {
        return currentFaction;
    }

    @Override
    public int getCurrentLevel() {
        return currentFaction == null ? 0 : currentLevel;
    }

    @Override
    public int getCurrentLevel(IPlayableFaction<?> faction) {
        return isInFaction(faction) ? currentLevel : 0;
    }

    @Override
    public boolean isInFaction(IPlayableFaction<?> faction) {
        return faction != null && faction.equals(currentFaction);
    }

    /** A null faction or level 0 leaves every faction; a level above the faction's highest is refused. */
    @Override
    public boolean setFactionAndLevel(IPlayableFaction<?> faction, int level) {
        if (faction == null || level <= 0) {
            currentFaction = null;
            currentLevel = 0;
            return true;
        }
        if (level > faction.getHighestReachableLevel()) {
            return false;
        }
        currentFaction = faction;
        currentLevel = level;
        return true;
    }
}
