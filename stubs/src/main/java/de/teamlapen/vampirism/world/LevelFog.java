package de.teamlapen.vampirism.world;

public class LevelFog {
}
