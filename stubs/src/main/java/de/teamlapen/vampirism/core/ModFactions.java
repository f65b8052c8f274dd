// Stand-in for Vampirism's ModFactions: the vampire and hunter factions.
package de.teamlapen.vampirism.core;

import de.teamlapen.vampirism.api.entity.player.hunter.IHunterPlayer;
import de.teamlapen.vampirism.api.entity.player.vampire.IVampirePlayer;
import de.teamlapen.vampirism.entity.factions.PlayableFaction;

import net.minecraft.resources.ResourceLocation;

public final class ModFactions {
    public static final PlayableFaction<IVampirePlayer> VAMPIRE =
            new PlayableFaction<>(ResourceLocation.fromNamespaceAndPath("vampirism", "vampire"), 14);
    public static final PlayableFaction<IHunterPlayer> HUNTER =
            new PlayableFaction<>(ResourceLocation.fromNamespaceAndPath("vampirism", "hunter"), 14);

    private ModFactions() {
    }
}
