/*
 * Handles a player's right-click or gift command on an MCA villager on the server side. A held
 * cure item is passed to the cure service, and interaction is blocked while a cure is running.
 * handleDirectInteraction returns null to mean "not handled", and handleEntityInteract then leaves
 * the event alone. A non-null result cancels the event with that result.
 */
package com.valdalix.mca_vampirism_compat.service;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Owns direct player-to-villager interactions related to curing.
 */
final class McaCureInteractionService {

    private McaCureInteractionService() {
    }

    static boolean handleEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().isClientSide() || !(event.getTarget() instanceof VillagerEntityMCA villager)) {
            return false;
        }
        InteractionResult result = handleDirectInteraction(event.getEntity(), villager, event.getHand());
        if (result == null) {
            return false;
        }
        event.setCancellationResult(result);
        event.setCanceled(true);
        return true;
    }

    static InteractionResult handleDirectInteraction(Player player, VillagerEntityMCA villager, InteractionHand hand) {
        if (player == null || villager == null || villager.level().isClientSide) {
            return null;
        }

        ItemStack held = player.getItemInHand(hand);
        // An empty hand returns here, so the cure-in-progress block below applies only when
        // something is held.
        if (held.isEmpty()) {
            return null;
        }

        if (McaVampireCureService.handleHeldCureItem(player, villager, hand, held)) {
            return InteractionResult.SUCCESS;
        }

        // Reached only when the held item was not taken as a cure item; the message goes to the
        // action bar, and SUCCESS makes handleEntityInteract cancel the event.
        if (McaVampireCureService.shouldBlockTrade(villager)) {
            player.displayClientMessage(Component.translatable(McaVampireCureService.cureInProgressMessage(villager)), true);
            return InteractionResult.SUCCESS;
        }

        return null;
    }

    static boolean handleGiftCommand(ServerPlayer player, VillagerEntityMCA villager) {
        if (player == null || villager == null || villager.level().isClientSide) {
            return false;
        }
        ItemStack held = player.getMainHandItem();
        // Gift commands check only the main hand and, unlike direct interaction, never show the
        // cure-in-progress message.
        return !held.isEmpty() && McaVampireCureService.handleHeldCureItem(player, villager, InteractionHand.MAIN_HAND, held);
    }
}
