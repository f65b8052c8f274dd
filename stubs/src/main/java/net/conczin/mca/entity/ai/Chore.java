// Stand-in for MCA's Chore: the job a player assigned to a villager (NONE when idle).
package net.conczin.mca.entity.ai;

import java.util.Arrays;
import java.util.Optional;

public enum Chore {
    NONE(null), CHOP("chopping"), HUNT("hunting"), FISH("fishing"), HARVEST("harvesting");

    private final String command;

    Chore(String command) {
        this.command = command;
    }

    public static Optional<Chore> byCommand(String command) {
        return Arrays.stream(values()).filter(c -> c.command != null && c.command.equals(command)).findFirst();
    }
}
