// Stand-in for mca-ev-compat's mod class: sneak-right-click with an empty hand stores an MCA villager.
package com.valdalix.mcaevcompat;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@Mod(McaEvCompat.MODID)
public class McaEvCompat {
    public static final String MODID = "mca_ev_compat";

    public McaEvCompat() {
        // Before Easy Villagers' own pickup, which would store the MCA villager as a plain villager.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGH, PlayerInteractEvent.EntityInteract.class, McaEvCompat::onClick);
    }

    private static void onClick(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getEntity();
        if (event.getTarget() instanceof VillagerEntityMCA villager && event.getHand() == InteractionHand.MAIN_HAND
                && player.isShiftKeyDown() && player.getMainHandItem().isEmpty()) {
            if (!player.level().isClientSide()) {
                CompatLogic.captureMcaVillager(villager, player);
            }
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
        }
    }
}
