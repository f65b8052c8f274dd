// Stand-in for Vampirism's IFaction: a faction with its id and name.
package de.teamlapen.vampirism.api.entity.factions;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public interface IFaction<T> {
    ResourceLocation getID();

    Component getName();
}
