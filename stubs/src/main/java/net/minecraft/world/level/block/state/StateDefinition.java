// Stand-in for Minecraft's StateDefinition: the states a block can take (one per block here).
package net.minecraft.world.level.block.state;

import java.util.List;

public class StateDefinition<O, S> {
    private final O owner;
    private final List<S> states;

    public StateDefinition(O owner, List<S> states) {
        this.owner = owner;
        this.states = List.copyOf(states);
    }

    public O getOwner() {
        return owner;
    }

    public List<S> getPossibleStates() {
        return states;
    }
}
