/*
 * Decides whether a stored villager is infertile from a read-only copy of its NBT. It looks for a
 * compound named "traits", in any letter case, at the top level or under MCAData. The villager
 * counts as infertile if that compound holds a true flag for "mca:infertile" or "infertile", also
 * matched in any case.
 */
package com.valdalix.mca_vampirism_compat.easyvillagers;

import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

/** Infertility checks for stored MCA villagers. */
public final class McaEvBreedingEligibility {

    private static final String MCA_INFERTILE_TRAIT_ID = "mca:infertile";
    private static final String LEGACY_INFERTILE_TRAIT_ID = "infertile";

    private McaEvBreedingEligibility() {
    }

    public static boolean isInfertileMcaParent(ItemStack stack) {
        CompoundTag data = McaEvCompatBridge.copyStoredMcaVillagerDataReadOnly(stack);
        // A stack without readable villager data counts as fertile.
        return data != null && hasInfertileTrait(data);
    }

    static boolean hasInfertileTrait(CompoundTag villagerData) {
        if (villagerData == null) {
            return false;
        }
        return traitMapContainsInfertile(villagerData)
                || (villagerData.contains("MCAData", Tag.TAG_COMPOUND)
                    && traitMapContainsInfertile(villagerData.getCompound("MCAData")));
    }

    private static boolean traitMapContainsInfertile(CompoundTag data) {
        // Every key is checked case-insensitively, so "Traits" and "traits" both count.
        // Non-compound values under such a key are skipped.
        for (String key : data.getAllKeys()) {
            if (!"traits".equals(key.toLowerCase(Locale.ROOT))
                    || !(data.get(key) instanceof CompoundTag traits)) {
                continue;
            }
            for (String traitKey : traits.getAllKeys()) {
                // getBoolean treats a missing or non-numeric value as false, so a trait id present
                // with a false or zero value does not count.
                if (isInfertileTraitId(traitKey) && traits.getBoolean(traitKey)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isInfertileTraitId(String traitId) {
        // A null id becomes the empty string, which matches neither constant.
        String normalized = traitId == null ? "" : traitId.toLowerCase(Locale.ROOT);
        return MCA_INFERTILE_TRAIT_ID.equals(normalized)
                || LEGACY_INFERTILE_TRAIT_ID.equals(normalized);
    }
}
