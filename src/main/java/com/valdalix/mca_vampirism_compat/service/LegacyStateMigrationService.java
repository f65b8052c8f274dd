/*
 * Copies villager state saved under the older capability keys into the current capability when the
 * config enables migration. migrate looks for the legacy compound either directly on the entity
 * tag or inside one of three capability envelope tags. It deserializes that compound into the
 * villager's state only when the state has no identity flag set yet, so existing state is never
 * overwritten. Each migration is logged at info level.
 */
package com.valdalix.mca_vampirism_compat.service;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.VampiricVillagerState;
import com.valdalix.mca_vampirism_compat.capability.ModCapabilities;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

public final class LegacyStateMigrationService {
    /**
     * Two keys are accepted, and on each container this older-id key is checked before the alias.
     */
    private static final String LEGACY_CAPABILITY = "mca_vampirism_compat:vampiric_villager";
    private static final String MOD_ID_ALIAS_CAPABILITY = "mca_vamp_compat:vampiric_villager";

    private LegacyStateMigrationService() {
    }

    public static void migrate(final VillagerEntityMCA villager, final CompoundTag entityTag) {
        if (!McaVampirismCompatConfig.enableLegacy103Migration()) {
            return;
        }

        if (entityTag == null) {
            return;
        }

        // findById returns a copy, so deserialization cannot alter the entity tag passed in.
        CompoundTag legacyState = findLegacyState(entityTag);
        if (legacyState == null) {
            return;
        }

        // A villager without the capability is skipped silently.
        ModCapabilities.get(villager).ifPresent(state -> {
            // Any identity flag that is set means the villager already carries current state, so
            // the legacy payload is ignored; once a flag is set, later loads do not migrate again.
            if (hasIdentityState(state)) {
                return;
            }

            state.deserializeNBT(villager.level().registryAccess(), legacyState);
            McaVampirismCompat.LOGGER.info(
                    "Migrated MCA villager {} from the 1.0.3 Forge state payload",
                    villager.getUUID()
            );
        });
    }

    /**
     * The search checks the direct keys on the entity tag first, then ForgeCaps,
     * forge:capabilities and Capabilities in that order, and the first match wins.
     */
    static CompoundTag findLegacyState(final CompoundTag entityTag) {
        CompoundTag direct = findById(entityTag);
        if (direct != null) {
            return direct;
        }

        for (String envelope : new String[] {"ForgeCaps", "forge:capabilities", "Capabilities"}) {
            // An envelope that exists with a non-compound tag type is skipped.
            if (entityTag.contains(envelope, Tag.TAG_COMPOUND)) {
                CompoundTag nested = findById(entityTag.getCompound(envelope));
                if (nested != null) {
                    return nested;
                }
            }
        }

        return null;
    }

    private static CompoundTag findById(final CompoundTag container) {
        if (container.contains(LEGACY_CAPABILITY, Tag.TAG_COMPOUND)) {
            return container.getCompound(LEGACY_CAPABILITY).copy();
        }

        if (container.contains(MOD_ID_ALIAS_CAPABILITY, Tag.TAG_COMPOUND)) {
            return container.getCompound(MOD_ID_ALIAS_CAPABILITY).copy();
        }

        return null;
    }

    /**
     * Returns true if any of the twelve vampire, hunter, werewolf or curing flags is set.
     */
    private static boolean hasIdentityState(final VampiricVillagerState state) {
        return state.isInfected()
                || state.isConverted()
                || state.isVampireAppearanceApplied()
                || state.isHunterAligned()
                || state.isHunterTraitApplied()
                || state.isHunterVillageApplied()
                || state.isWerewolfInfected()
                || state.isWerewolfConverted()
                || state.isWerewolfAppearanceApplied()
                || state.isWerewolfTraitApplied()
                || state.isCuringVampire()
                || state.isCuringWerewolf();
    }
}
