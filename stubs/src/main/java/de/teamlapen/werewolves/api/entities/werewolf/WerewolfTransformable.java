package de.teamlapen.werewolves.api.entities.werewolf;

public interface WerewolfTransformable {
}
