// Stand-in for Werewolves' Helper: whether an entity is a werewolf (players in the werewolf faction).
package de.teamlapen.werewolves.util;

import de.teamlapen.vampirism.entity.factions.FactionPlayerHandler;
import de.teamlapen.werewolves.core.ModFactions;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class Helper {
    private Helper() {
    }

    public static boolean isWerewolf(Entity entity) {
        return entity instanceof Player player && FactionPlayerHandler.get(player).isInFaction(ModFactions.WEREWOLF);
    }
}
