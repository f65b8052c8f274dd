package de.teamlapen.vampirism.entity.vampire;

public class DrinkBloodContext {
}
