// Stand-in for Vampirism's HunterPlayer: the hunter side of a player.
package de.teamlapen.vampirism.entity.player.hunter;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import de.teamlapen.vampirism.api.entity.factions.IPlayableFaction;
import de.teamlapen.vampirism.api.entity.player.hunter.IHunterPlayer;
import de.teamlapen.vampirism.core.ModFactions;
import de.teamlapen.vampirism.entity.player.FactionBasePlayer;

import net.minecraft.world.entity.player.Player;

public class HunterPlayer extends FactionBasePlayer<IHunterPlayer> implements IHunterPlayer {
    /**
     * Kept only in memory per player in this stub, while Vampirism saves this data with the
     * player.
     */
    private static final Map<Player, HunterPlayer> PLAYERS = Collections.synchronizedMap(new WeakHashMap<>());

    private HunterPlayer(Player player) {
        super(player);
    }

    public static HunterPlayer get(Player player) {
        return PLAYERS.computeIfAbsent(player, HunterPlayer::new);
    }

    @Override
    public IPlayableFaction<IHunterPlayer> getFaction() {
        return ModFactions.HUNTER;
    }
}
