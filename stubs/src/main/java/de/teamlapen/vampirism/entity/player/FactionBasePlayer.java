// Stand-in for Vampirism's FactionBasePlayer: shared state of a player's faction side.
package de.teamlapen.vampirism.entity.player;

import de.teamlapen.vampirism.api.entity.player.IFactionPlayer;
import de.teamlapen.vampirism.api.entity.player.skills.ISkillHandler;
import de.teamlapen.vampirism.entity.factions.FactionPlayerHandler;
import de.teamlapen.vampirism.entity.player.skills.SkillHandler;

import net.minecraft.world.entity.player.Player;

public abstract class FactionBasePlayer<T extends IFactionPlayer<T>> implements IFactionPlayer<T> {
    protected final Player player;
    private final SkillHandler<T> skillHandler = new SkillHandler<>();
    private boolean disguised;

    protected FactionBasePlayer(Player player) {
        this.player = player;
    }

    @Override
    public Player asEntity() {
        return player;
    }

    @Override
    public int getLevel() {
        return FactionPlayerHandler.get(player).getCurrentLevel(getFaction());
    }

    @Override
    public ISkillHandler<T> getSkillHandler() {
        return skillHandler;
    }

    @Override
    public boolean isDisguised() {
        return disguised;
    }

    /** Set by the disguise action when it is activated or ends. */
    public void setDisguised(boolean disguised) {
        this.disguised = disguised;
    }
}
