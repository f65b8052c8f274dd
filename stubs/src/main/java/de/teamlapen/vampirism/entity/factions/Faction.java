// Stand-in for Vampirism's Faction: a faction identified by its id.
package de.teamlapen.vampirism.entity.factions;

import de.teamlapen.vampirism.api.entity.factions.IFaction;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class Faction<T> implements IFaction<T> {
    private final ResourceLocation id;

    public Faction(ResourceLocation id) {
        this.id = id;
    }

    @Override
    public ResourceLocation getID() {
        return id;
    }

    @Override
    public Component getName() {
        return Component.translatable("text." + id.getNamespace() + "." + id.getPath());
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
