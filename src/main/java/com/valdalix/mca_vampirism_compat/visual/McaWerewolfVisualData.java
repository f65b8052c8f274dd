/*
 * Decides whether an MCA villager shows the werewolf look and logs that state on the server. The
 * look depends on the appearance setting plus the werewolf trait; sync changes nothing and only
 * writes a debug line with the ear and claw settings.
 */
package com.valdalix.mca_vampirism_compat.visual;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.trait.McaTraitBridge;

import net.conczin.mca.entity.VillagerEntityMCA;

public final class McaWerewolfVisualData {

    private McaWerewolfVisualData() {
    }

    /**
     * Does nothing on the client, for null, or when the werewolf look is off.
     */
    public static void sync(VillagerEntityMCA villager) {
        if (villager == null || villager.level().isClientSide || !isWerewolfVisual(villager)) {
            return;
        }
        McaVampirismCompat.debugLog(
                "[WEREWOLF-APPEARANCE] native trait visual active villager={} ears={} claws={}",
                villager.getUUID(),
                McaVampirismCompatConfig.werewolfVillagerEarsEnabled(),
                McaVampirismCompatConfig.werewolfVillagerClawsEnabled());
    }

    /**
     * False whenever the appearance setting is off, even for villagers with the werewolf trait.
     */
    public static boolean isWerewolfVisual(VillagerEntityMCA villager) {
        return McaVampirismCompatConfig.werewolfVillagerAppearanceEnabled() && McaTraitBridge.hasWerewolfTrait(villager);
    }
}
