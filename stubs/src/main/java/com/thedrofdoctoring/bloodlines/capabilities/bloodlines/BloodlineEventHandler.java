// Stand-in for Bloodlines' BloodlineEventHandler: passes a player's blood drink to the player's bloodline.
package com.thedrofdoctoring.bloodlines.capabilities.bloodlines;

import com.thedrofdoctoring.bloodlines.capabilities.bloodlines.vamp.BloodlineBloodknight;

import de.teamlapen.vampirism.api.event.BloodDrinkEvent;
import de.teamlapen.vampirism.entity.player.vampire.VampirePlayer;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;

public class BloodlineEventHandler {
    @SubscribeEvent
    public static void onBloodDrink(BloodDrinkEvent.PlayerDrinkBloodEvent event) {
        if (!(event.getVampire() instanceof VampirePlayer vampire)) {
            return;
        }
        BloodlineManager manager = BloodlineManager.get(vampire.asEntity());
        LivingEntity target = event.getBloodSource().getEntity().orElse(null);
        if (manager.getBloodline() instanceof BloodlineBloodknight bloodknight && target != null) {
            bloodknight.onEntityBloodDrink(target, vampire, manager.getRank(), event);
        }
    }
}
