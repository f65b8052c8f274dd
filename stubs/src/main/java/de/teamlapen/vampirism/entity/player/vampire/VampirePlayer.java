package de.teamlapen.vampirism.entity.player.vampire;

public class VampirePlayer {
}
