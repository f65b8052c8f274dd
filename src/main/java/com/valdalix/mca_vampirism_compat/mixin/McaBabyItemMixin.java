/*
 * Carries faction inheritance from parents to child through MCA's baby item. When createItem
 * returns, the new stack and both parent entities go to McaBabyInheritancePayload.decideAndWrite,
 * so the decision travels on the item. When birthChild returns, the same stack and the villager it
 * produced go to McaBabyInheritancePayload.apply and then to the advancement service. Writing must
 * happen at creation and reading at birth, because the stack is the only state shared between the
 * two calls.
 */
package com.valdalix.mca_vampirism_compat.mixin;

import com.valdalix.mca_vampirism_compat.advancement.McaInheritanceAdvancementService;
import com.valdalix.mca_vampirism_compat.inheritance.McaBabyInheritancePayload;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.item.BabyItem;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = BabyItem.class, remap = false)
public abstract class McaBabyItemMixin {
    @Inject(method = "createItem", at = @At("RETURN"), remap = false)
    private static void mcaVampirismCompat$storeInheritance(Entity mother, Entity father, long seed, CallbackInfoReturnable<ItemStack> cir) {
        // Runs at RETURN so the item already exists to write on; the seed argument is not used
        // here.
        McaBabyInheritancePayload.decideAndWrite(cir.getReturnValue(), mother, father);
    }

    @Inject(method = "birthChild", at = @At("RETURN"), remap = false)
    private void mcaVampirismCompat$restoreInheritance(ItemStack stack, ServerLevel level, ServerPlayer player,
            CallbackInfoReturnable<VillagerEntityMCA> cir) {
        McaBabyInheritancePayload.apply(stack, cir.getReturnValue());
        // Called after apply, so the advancement service sees the villager once the stack's
        // payload has been applied to it.
        McaInheritanceAdvancementService.onBabyItemBirth(player, cir.getReturnValue());
    }
}
