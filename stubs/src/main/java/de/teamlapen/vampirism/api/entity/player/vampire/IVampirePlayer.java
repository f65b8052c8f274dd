package de.teamlapen.vampirism.api.entity.player.vampire;

public interface IVampirePlayer {
}
