package de.teamlapen.werewolves.util;

public class FormHelper {
}
