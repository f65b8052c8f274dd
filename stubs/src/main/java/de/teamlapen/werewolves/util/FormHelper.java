// Stand-in for Werewolves' FormHelper: the werewolf form of a living entity.
package de.teamlapen.werewolves.util;

import de.teamlapen.werewolves.api.entities.werewolf.WerewolfForm;
import de.teamlapen.werewolves.entities.player.werewolf.WerewolfPlayer;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class FormHelper {
    private FormHelper() {
    }

    public static WerewolfForm getForm(LivingEntity entity) {
        return entity instanceof Player player ? WerewolfPlayer.get(player).getForm() : WerewolfForm.NONE;
    }
}
