package de.teamlapen.vampirism.api.entity.factions;

public interface IFactionPlayerHandler {
}
