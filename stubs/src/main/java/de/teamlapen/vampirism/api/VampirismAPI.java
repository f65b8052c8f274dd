// Stand-in for Vampirism's VampirismAPI: access to factions, faction players and the entity registry.
package de.teamlapen.vampirism.api;

import java.util.Optional;

import de.teamlapen.vampirism.api.entity.IVampirismEntityRegistry;
import de.teamlapen.vampirism.api.entity.factions.IFactionPlayerHandler;
import de.teamlapen.vampirism.api.entity.factions.IFactionRegistry;
import de.teamlapen.vampirism.api.entity.player.hunter.IHunterPlayer;
import de.teamlapen.vampirism.api.entity.player.vampire.IVampirePlayer;
import de.teamlapen.vampirism.entity.VampirismEntityRegistry;
import de.teamlapen.vampirism.entity.factions.FactionPlayerHandler;
import de.teamlapen.vampirism.entity.factions.FactionRegistry;
import de.teamlapen.vampirism.entity.player.hunter.HunterPlayer;
import de.teamlapen.vampirism.entity.player.vampire.VampirePlayer;

import net.minecraft.world.entity.player.Player;

public final class VampirismAPI {
    private VampirismAPI() {
    }

    public static IFactionRegistry factionRegistry() {
        return FactionRegistry.INSTANCE;
    }

    public static IVampirismEntityRegistry entityRegistry() {
        return VampirismEntityRegistry.INSTANCE;
    }

    public static IFactionPlayerHandler factionPlayerHandler(Player player) {
        return FactionPlayerHandler.get(player);
    }

    public static Optional<IFactionPlayerHandler> getFactionPlayerHandler(Player player) {
        return Optional.ofNullable(player).map(FactionPlayerHandler::get);
    }

    public static Optional<IVampirePlayer> getVampirePlayer(Player player) {
        return Optional.ofNullable(player).map(VampirePlayer::get);
    }

    public static Optional<IHunterPlayer> getHunterPlayer(Player player) {
        return Optional.ofNullable(player).map(HunterPlayer::get);
    }
}
