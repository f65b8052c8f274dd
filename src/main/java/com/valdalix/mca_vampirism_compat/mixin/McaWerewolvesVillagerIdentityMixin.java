/*
 * Adds two public methods to VillagerEntityMCA whose bodies only delegate to
 * McaNativeWerewolfProtectionService, passing the villager itself.
 */
package com.valdalix.mca_vampirism_compat.mixin;

import com.valdalix.mca_vampirism_compat.service.McaNativeWerewolfProtectionService;

import de.teamlapen.werewolves.api.entities.werewolf.TransformType;
import de.teamlapen.werewolves.api.entities.werewolf.WerewolfTransformable;

import net.conczin.mca.entity.VillagerEntityMCA;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

/**
 * Routes Werewolves' native faction-mark and transformation calls on MCA
 * villagers to the protection service. Applied only where Werewolves is present.
 */
@Pseudo
@Mixin(value = VillagerEntityMCA.class, remap = false)
public abstract class McaWerewolvesVillagerIdentityMixin {

    /**
     * The marked flag is forwarded as is, and nothing is returned.
     */
    public void setWerewolfFaction(boolean marked) {
        McaNativeWerewolfProtectionService.ignoreNativeFactionMark((VillagerEntityMCA) (Object) this, marked);
    }

    /**
     * The service result is cast to WerewolfTransformable; null passes through, while a result of
     * any other type would throw ClassCastException.
     */
    public WerewolfTransformable transformToWerewolf(TransformType transformType) {
        return (WerewolfTransformable) McaNativeWerewolfProtectionService.blockNativeTransformation(
                (VillagerEntityMCA) (Object) this,
                transformType);
    }
}
