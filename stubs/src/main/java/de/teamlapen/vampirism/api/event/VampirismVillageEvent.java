package de.teamlapen.vampirism.api.event;

public class VampirismVillageEvent {
}
