package de.teamlapen.vampirism.blockentity;

public class TotemBlockEntity {
}
