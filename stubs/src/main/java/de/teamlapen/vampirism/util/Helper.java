package de.teamlapen.vampirism.util;

public class Helper {
}
