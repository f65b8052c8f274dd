/*
 * Gives faction-specific favorite gifts precedence in MCA's gift matching. Before MCA picks the
 * best-matching gift type for an item, the faction gift service is asked, and its answer becomes
 * the result when present.
 */
package com.valdalix.mca_vampirism_compat.mixin;

import com.valdalix.mca_vampirism_compat.service.McaFactionGiftService;

import java.util.Optional;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.interaction.gifts.GiftType;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = GiftType.class, remap = false)
public abstract class GiftTypeMixin {

    @Inject(method = "bestMatching", at = @At("HEAD"), cancellable = true)
    private static void mcaVampirismCompat$selectFactionFavorite(VillagerEntityMCA villager, ItemStack stack, ServerPlayer player, CallbackInfoReturnable<Optional<GiftType>> cir) {
        // An empty Optional from the service leaves the callback uncancelled, so MCA's own
        // bestMatching runs. The player argument is not used by this hook.
        McaFactionGiftService.favoriteGiftType(villager, stack).ifPresent(type -> cir.setReturnValue(Optional.of(type)));
    }
}
