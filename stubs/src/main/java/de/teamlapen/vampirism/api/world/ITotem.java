// Stand-in for Vampirism's ITotem: a village totem, its controlling/capturing faction and areas.
package de.teamlapen.vampirism.api.world;

import de.teamlapen.vampirism.api.entity.factions.IFaction;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public interface ITotem {
    IFaction<?> getControllingFaction();

    IFaction<?> getCapturingFaction();

    Level getTileWorld();

    AABB getVillageArea();
}
