// Stand-in for Vampirism's PlayableFaction: a faction players join, with a highest level.
package de.teamlapen.vampirism.entity.factions;

import de.teamlapen.vampirism.api.entity.factions.IPlayableFaction;

import net.minecraft.resources.ResourceLocation;

public class PlayableFaction<T> extends Faction<T> implements IPlayableFaction<T> {
    private final int highestLevel;

    public PlayableFaction(ResourceLocation id, int highestLevel) {
        super(id);
        this.highestLevel = highestLevel;
    }

    @Override
    public int getHighestReachableLevel() {
        return highestLevel;
    }
}
