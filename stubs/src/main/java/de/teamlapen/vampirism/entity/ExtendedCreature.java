package de.teamlapen.vampirism.entity;

public class ExtendedCreature {
}
