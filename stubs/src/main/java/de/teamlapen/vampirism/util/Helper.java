// Stand-in for Vampirism's Helper: faction checks for players and Vampirism's own creatures.
package de.teamlapen.vampirism.util;

import de.teamlapen.vampirism.api.entity.vampire.IVampire;
import de.teamlapen.vampirism.core.ModFactions;
import de.teamlapen.vampirism.entity.factions.FactionPlayerHandler;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class Helper {
    private Helper() {
    }

    public static boolean isVampire(Entity entity) {
        if (entity instanceof Player player) {
            return FactionPlayerHandler.get(player).isInFaction(ModFactions.VAMPIRE);
        }
        return entity instanceof IVampire;
    }

    public static boolean isHunter(Entity entity) {
        return entity instanceof Player player && FactionPlayerHandler.get(player).isInFaction(ModFactions.HUNTER);
    }
}
