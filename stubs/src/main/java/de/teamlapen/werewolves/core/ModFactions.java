// Stand-in for Werewolves' faction: werewolves:werewolf, added to Vampirism's faction registry on mod start.
package de.teamlapen.werewolves.core;

import de.teamlapen.vampirism.entity.factions.PlayableFaction;

import net.minecraft.resources.ResourceLocation;

public final class ModFactions {
    public static final PlayableFaction<Object> WEREWOLF =
            new PlayableFaction<>(ResourceLocation.fromNamespaceAndPath("werewolves", "werewolf"), 14);

    private ModFactions() {
    }
}
