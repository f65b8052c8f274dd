/*
 * Reports whether an MCA villager should be drawn as a vampire, which is true only for a non-null
 * villager with the vampire trait.
 */
package com.valdalix.mca_vampirism_compat.visual;

import com.valdalix.mca_vampirism_compat.trait.McaTraitBridge;

import net.conczin.mca.entity.VillagerEntityMCA;

public final class McaVampireVisualData {

    private McaVampireVisualData() {
    }

    public static boolean isVampireVisual(VillagerEntityMCA villager) {
        return villager != null && McaTraitBridge.hasVampireTrait(villager);
    }
}
