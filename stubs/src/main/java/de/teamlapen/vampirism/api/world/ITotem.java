package de.teamlapen.vampirism.api.world;

public interface ITotem {
}
