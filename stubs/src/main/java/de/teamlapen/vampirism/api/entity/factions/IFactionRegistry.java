// Stand-in for Vampirism's IFactionRegistry: the known factions by id.
package de.teamlapen.vampirism.api.entity.factions;

import java.util.Collection;

import net.minecraft.resources.ResourceLocation;

public interface IFactionRegistry {
    IFaction<?> getFactionByID(ResourceLocation id);

    Collection<IFaction<?>> getFactions();

    void registerFaction(IFaction<?> faction);
}
