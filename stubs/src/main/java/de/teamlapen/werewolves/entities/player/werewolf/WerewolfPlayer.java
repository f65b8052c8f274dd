// Stand-in for Werewolves' WerewolfPlayer: the form of a werewolf player.
package de.teamlapen.werewolves.entities.player.werewolf;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import de.teamlapen.werewolves.api.entities.werewolf.WerewolfForm;
import de.teamlapen.werewolves.util.Helper;

import net.minecraft.world.entity.player.Player;

public class WerewolfPlayer {
    private static final Map<Player, WerewolfPlayer> PLAYERS = Collections.synchronizedMap(new WeakHashMap<>());

    private final Player player;
    private WerewolfForm form = WerewolfForm.HUMAN;

    private WerewolfPlayer(Player player) {
        this.player = player;
    }

    public static WerewolfPlayer get(Player player) {
        return PLAYERS.computeIfAbsent(player, WerewolfPlayer::new);
    }

    /** NONE unless the player is a werewolf. */
    public WerewolfForm getForm() {
        return Helper.isWerewolf(player) ? form : WerewolfForm.NONE;
    }

    /** Only werewolf players change form; NONE is not a form to switch to. */
    public boolean switchForm(WerewolfForm newForm) {
        if (!Helper.isWerewolf(player) || newForm == WerewolfForm.NONE) {
            return false;
        }
        form = newForm;
        return true;
    }
}
