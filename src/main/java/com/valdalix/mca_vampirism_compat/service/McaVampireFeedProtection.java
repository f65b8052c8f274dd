/*
 * Decides whether a vampire's blood drain on a living target is cancelled, and whether a target
 * counts as a vampire feed target for the Bloodlines integration. A drain is blocked only when the
 * config option is on, the target is an MCA vampire, and the Bloodknight bridge does not allow
 * this source to feed on it.
 */
package com.valdalix.mca_vampirism_compat.service;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.util.McaVillagerUtil;

import net.minecraft.world.entity.LivingEntity;

public final class McaVampireFeedProtection {
    private McaVampireFeedProtection() {
    }

    public static boolean shouldBlockDrain(LivingEntity source, LivingEntity target) {
        if (target == null || !McaVampirismCompatConfig.preventVampiresBitingMcaVampires() || !McaVillagerUtil.isMcaVampire(target)) {
            return false;
        }
        boolean bloodknightAllowed = BloodlinesBloodknightBridge.canFeedVampire(source, target);
        if (bloodknightAllowed) {
            McaVampirismCompat.debugLog("[BLOODLINES] Bloodknight feed allowed source={} target={}",
                    source == null ? null : source.getUUID(), target.getUUID());
        }
        // Blocking is the inverse of the Bloodknight allowance, so a null source is still handed
        // to the bridge and decided there.
        return !bloodknightAllowed;
    }

    public static boolean isMcaVampireTarget(LivingEntity target) {
        return target != null && McaVillagerUtil.isMcaVampire(target);
    }

    public static boolean isBloodlinesVampireFeedTarget(boolean nativeVampire, LivingEntity target) {
        return isBloodlinesVampireFeedTarget(nativeVampire, isMcaVampireTarget(target));
    }

    /**
     * This package-private boolean form lets the combining rule be checked without an entity, for
     * example native false and MCA true gives true.
     */
    static boolean isBloodlinesVampireFeedTarget(boolean nativeVampire, boolean mcaVampire) {
        return nativeVampire || mcaVampire;
    }
}
