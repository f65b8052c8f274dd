package de.teamlapen.vampirism.core;

public class ModEffects {
}
