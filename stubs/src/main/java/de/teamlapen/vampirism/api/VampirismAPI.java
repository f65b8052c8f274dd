package de.teamlapen.vampirism.api;

public class VampirismAPI {
}
