// Stand-in for MCA's MoveState: whether a villager moves freely, stays or follows a player.
package net.conczin.mca.entity.ai;

import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;

public enum MoveState {
    MOVE, STAY, FOLLOW;

    public String getCommand() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static Optional<MoveState> byCommand(String command) {
        return Arrays.stream(values()).filter(s -> s.getCommand().equals(command)).findFirst();
    }
}
