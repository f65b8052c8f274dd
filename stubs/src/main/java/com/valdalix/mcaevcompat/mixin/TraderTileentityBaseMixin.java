// Stand-in for mca-ev-compat's mixin into Easy Villagers' trader: keeps the full MCA villager stack beside the trader's own.
package com.valdalix.mcaevcompat.mixin;

import com.valdalix.mcaevcompat.CompatLogic;

import de.maxhenkel.easyvillagers.blocks.tileentity.TraderTileentityBase;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = TraderTileentityBase.class, remap = false)
public abstract class TraderTileentityBaseMixin {
    @Unique
    private ItemStack mcaEvCompat$visualVillager = ItemStack.EMPTY;

    @Inject(method = "setVillager", at = @At("HEAD"))
    private void mcaEvCompat$keepVisualVillager(ItemStack villager, CallbackInfo ci) {
        mcaEvCompat$visualVillager = CompatLogic.getStoredMcaEntityTypeId(villager).isEmpty() ? ItemStack.EMPTY : villager.copy();
    }

    /** The MCA villager stack as it was put into the trader, or EMPTY for a plain villager. */
    public ItemStack mcaEvCompat$getVisualVillagerStack() {
        return mcaEvCompat$visualVillager;
    }
}
