// Stand-in for Vampirism's IHunterPlayer: the hunter side of a player.
package de.teamlapen.vampirism.api.entity.player.hunter;

import de.teamlapen.vampirism.api.entity.player.IFactionPlayer;

public interface IHunterPlayer extends IFactionPlayer<IHunterPlayer> {
}
