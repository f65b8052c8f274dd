// Stand-in for mca-ev-compat's mixin into Easy Villagers' villager item: an item holding an MCA villager places it back as that MCA villager.
package com.valdalix.mcaevcompat.mixin;

import com.valdalix.mcaevcompat.CompatLogic;

import de.maxhenkel.easyvillagers.items.VillagerItem;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = VillagerItem.class, remap = false)
public abstract class VillagerItemMixin {
    @Inject(method = "useOn", at = @At("HEAD"), cancellable = true)
    private void mcaEvCompat$placeMcaVillager(UseOnContext context, CallbackInfoReturnable<InteractionResult> cir) {
        ItemStack stack = context.getItemInHand();
        if (!(context.getLevel() instanceof ServerLevel level) || CompatLogic.getStoredMcaEntityTypeId(stack).isEmpty()) {
            return;
        }
        BlockPos pos = context.getClickedPos();
        if (!level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) {
            pos = pos.relative(context.getClickedFace());
        }
        if (CompatLogic.spawnStoredMcaVillager(level, stack, pos, context.getRotation(), "place")) {
            stack.shrink(1);
        }
        cir.setReturnValue(InteractionResult.CONSUME);
    }
}
