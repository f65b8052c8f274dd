/*
 * Maps a villager's stored eye index to one of Vampirism's eye textures.
 */
package com.valdalix.mca_vampirism_compat.client;

import com.valdalix.mca_vampirism_compat.visual.McaVampireVisualData;

import net.conczin.mca.entity.VillagerEntityMCA;

import net.minecraft.resources.ResourceLocation;

public final class McaVampireEyeTextureResolver {
    private McaVampireEyeTextureResolver() {}

    public static ResourceLocation getEyeTexture(VillagerEntityMCA villager) {
        int eye = McaVampireVisualData.getEyeIndex(villager);
        // Clamps the index to 0 through 15; for example, 20 becomes 15 and -3 becomes 0, so the
        // path stays between eyes0 and eyes15.
        eye = Math.max(0, Math.min(15, eye));
        return ResourceLocation.fromNamespaceAndPath("vampirism", "textures/entity/vanilla/eyes" + eye + ".png");
    }
}
