// Stand-in for Easy Villagers' VillagerEvents: sneak-right-click with an empty hand picks a villager up.
package de.maxhenkel.easyvillagers.events;

import de.maxhenkel.easyvillagers.EasyVillagersMod;
import de.maxhenkel.easyvillagers.items.VillagerItem;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class VillagerEvents {
    @SubscribeEvent
    public static void onClick(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getEntity();
        if (event.getTarget() instanceof Villager villager && event.getHand() == InteractionHand.MAIN_HAND
                && player.isShiftKeyDown() && player.getMainHandItem().isEmpty()) {
            if (!player.level().isClientSide()) {
                pickUp(villager, player);
            }
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
        }
    }

    public static void pickUp(Villager villager, Player player) {
        ItemStack stack = new ItemStack(EasyVillagersMod.VILLAGER.get());
        VillagerItem.setVillager(stack, villager);
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
        villager.discard();
    }
}
