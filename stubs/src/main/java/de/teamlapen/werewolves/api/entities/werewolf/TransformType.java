// Stand-in for Werewolves' TransformType: why a creature transforms into a werewolf.
package de.teamlapen.werewolves.api.entities.werewolf;

public enum TransformType {
    FULL_MOON, TIME_LIMITED
}
