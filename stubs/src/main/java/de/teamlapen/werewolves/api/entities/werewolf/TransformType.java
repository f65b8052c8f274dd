package de.teamlapen.werewolves.api.entities.werewolf;

public enum TransformType {
}
