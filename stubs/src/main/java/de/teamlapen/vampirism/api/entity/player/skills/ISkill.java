// Stand-in for Vampirism's ISkill: a skill of one playable faction.
package de.teamlapen.vampirism.api.entity.player.skills;

import de.teamlapen.vampirism.api.entity.player.IFactionPlayer;

public interface ISkill<T extends IFactionPlayer<T>> {
}
