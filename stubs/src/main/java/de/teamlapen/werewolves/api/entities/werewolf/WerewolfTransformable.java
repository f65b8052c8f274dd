// Stand-in for Werewolves' WerewolfTransformable: a creature that has a werewolf form.
package de.teamlapen.werewolves.api.entities.werewolf;

public interface WerewolfTransformable {
}
