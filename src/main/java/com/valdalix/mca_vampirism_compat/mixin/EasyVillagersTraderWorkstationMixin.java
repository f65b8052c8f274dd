/*
 * Two injections into the Easy Villagers trader block's useItemOn share, through the @Share local
 * "workstation", the specialist station read from the held stack. HEAD checks that station against
 * the faction resolved from the trader's block entity and may end the call. RETURN passes the same
 * station to the award service. @Pseudo lets the mixin be declared against a class that may not
 * exist, and remap = false keeps the target and method names exactly as written.
 */
package com.valdalix.mca_vampirism_compat.mixin;

import com.llamalad7.mixinextras.sugar.Share;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;
import com.valdalix.mca_vampirism_compat.easyvillagers.readonly.StoredMcaFactionResolver;
import com.valdalix.mca_vampirism_compat.service.McaSpecialistProfessionService;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * A specialist workstation used on a Trader block must match the faction of the stored MCA
 * villager; an accepted one may award the specialist advancement.
 */
@Pseudo
@Mixin(targets = "de.maxhenkel.easyvillagers.blocks.TraderBlockBase", remap = false, priority = 2000)
public abstract class EasyVillagersTraderWorkstationMixin {

    /**
     * CONSUME ends the use without placing or storing the refused station.
     */
    @Inject(method = "useItemOn", at = @At("HEAD"), cancellable = true, remap = false)
    private void mcaVampirismCompat$rejectIncompatibleWorkstation(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit, CallbackInfoReturnable<ItemInteractionResult> cir,
            @Share("workstation") LocalRef<Block> usedWorkstation) {
        // Null unless the held item is a block item whose block the service counts as a specialist
        // workstation; a null station makes both injections do nothing.
        Block workstation = workstation(stack);
        // Stored before any check so that the RETURN injection reads the value from this same
        // call.
        usedWorkstation.set(workstation);
        BlockEntity trader = level.getBlockEntity(pos);
        // The service receives the faction resolved from the stored villager, the station and the
        // player; true means the station is refused.
        if (workstation != null && trader != null && McaSpecialistProfessionService.rejectIncompatibleTraderWorkstation(
                StoredMcaFactionResolver.resolve(trader), workstation, player)) {
            // Setting a return value at HEAD cancels the rest of useItemOn, so the method body's
            // RETURN is never reached and no award follows a refusal.
            cir.setReturnValue(ItemInteractionResult.CONSUME);
        }
    }

    @Inject(method = "useItemOn", at = @At("RETURN"), remap = false)
    private void mcaVampirismCompat$awardAppliedSpecialist(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit, CallbackInfoReturnable<ItemInteractionResult> cir,
            @Share("workstation") LocalRef<Block> usedWorkstation) {
        // The station found at HEAD: by RETURN the trader may have consumed the held stack.
        Block workstation = usedWorkstation.get();
        // The block entity is read again because it may have changed during the use.
        BlockEntity trader = level.getBlockEntity(pos);
        if (workstation != null && trader != null) {
            McaSpecialistProfessionService.awardTraderSpecialistIfApplied(StoredMcaFactionResolver.resolve(trader), workstation, player);
        }
    }

    private static Block workstation(ItemStack stack) {
        return stack.getItem() instanceof BlockItem blockItem
                && McaSpecialistProfessionService.isSpecialistWorkstation(blockItem.getBlock())
                ? blockItem.getBlock()
                : null;
    }
}
