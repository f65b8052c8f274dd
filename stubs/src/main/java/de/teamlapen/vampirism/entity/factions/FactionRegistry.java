// Stand-in for Vampirism's FactionRegistry: factions by id; Vampirism's own two are always present.
package de.teamlapen.vampirism.entity.factions;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import de.teamlapen.vampirism.api.entity.factions.IFaction;
import de.teamlapen.vampirism.api.entity.factions.IFactionRegistry;
import de.teamlapen.vampirism.core.ModFactions;

import net.minecraft.resources.ResourceLocation;

public final class FactionRegistry implements IFactionRegistry {
    public static final FactionRegistry INSTANCE = new FactionRegistry();

    private final Map<ResourceLocation, IFaction<?>> factions = new LinkedHashMap<>();

    private FactionRegistry() {
        registerFaction(ModFactions.VAMPIRE);
        registerFaction(ModFactions.HUNTER);
    }

    @Override
    public synchronized IFaction<?> getFactionByID(ResourceLocation id) {
        return factions.get(id);
    }

    @Override
    public synchronized Collection<IFaction<?>> getFactions() {
        return List.copyOf(factions.values());
    }

    @Override
    public synchronized void registerFaction(IFaction<?> faction) {
        factions.putIfAbsent(faction.getID(), faction);
    }
}
