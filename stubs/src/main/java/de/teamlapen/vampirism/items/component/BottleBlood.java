package de.teamlapen.vampirism.items.component;

public class BottleBlood {
}
