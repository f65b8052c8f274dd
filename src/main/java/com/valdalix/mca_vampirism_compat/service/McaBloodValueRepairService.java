/*
 * Restores a usable Vampirism blood value on an MCA villager whose max blood is zero or below or
 * whose current blood is negative. The repair takes a positive blood value from the Vampirism
 * entity registry first. Otherwise it falls back to a fixed value for the two MCA villager entity
 * types. When the result is zero or below, the creature is left unchanged and only a debug line is
 * written. A creature implementing McaBloodValueMutable gets the value through its own setter; any
 * other creature gets only setBlood.
 */
package com.valdalix.mca_vampirism_compat.service;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;

import de.teamlapen.vampirism.api.VampirismAPI;
import de.teamlapen.vampirism.api.datamaps.IEntityBlood;
import de.teamlapen.vampirism.api.entity.IExtendedCreatureVampirism;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.PathfinderMob;

/**
 * Repairs MCA villager blood values that are missing or invalid.
 */
public final class McaBloodValueRepairService {

    private static final ResourceLocation MCA_FEMALE_VILLAGER = ResourceLocation.fromNamespaceAndPath("mca", "female_villager");
    private static final ResourceLocation MCA_MALE_VILLAGER = ResourceLocation.fromNamespaceAndPath("mca", "male_villager");
    /**
     * Used only when the registry has no positive entry, so an MCA male or female villager then
     * resolves to 15.
     */
    private static final int MCA_VILLAGER_FALLBACK_BLOOD = 15;
    private static final String KEY_BLOOD = "bloodLevel";
    private static final String KEY_MAX_BLOOD = "max_blood";

    private McaBloodValueRepairService() {
    }

    public static void repairMcaBloodValue(PathfinderMob entity, IExtendedCreatureVampirism creature) {
        if (!(entity instanceof VillagerEntityMCA) || creature == null) {
            return;
        }
        // Healthy data is left alone: max 20 with blood 0 returns here, while max 0 or blood -1
        // falls through to the repair.
        if (creature.getMaxBlood() > 0 && creature.getBlood() >= 0) {
            return;
        }

        int bloodValue = resolveBloodValue(entity);
        if (bloodValue <= 0) {
            McaVampirismCompat.debugLog("[BITE] MCA blood repair skipped entity={} type={} reason=NO_BLOOD_VALUE", entity.getUUID(), entity.getType());
            return;
        }

        // The plain path calls only setBlood, so max blood is not touched there.
        if (creature instanceof McaBloodValueMutable mutable) {
            mutable.mcaVampirismCompat$setBloodValues(bloodValue);
        } else {
            creature.setBlood(bloodValue);
        }
        McaVampirismCompat.debugLog("[BITE] MCA bloodvalue repaired entity={} type={} blood={}", entity.getUUID(), entity.getType(), bloodValue);
    }

    private static int resolveBloodValue(PathfinderMob entity) {
        IEntityBlood entry = VampirismAPI.entityRegistry().getEntry(entity);
        if (entry != null && entry.blood() > 0) {
            return entry.blood();
        }

        ResourceLocation entityId = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        if (MCA_FEMALE_VILLAGER.equals(entityId) || MCA_MALE_VILLAGER.equals(entityId)) {
            return MCA_VILLAGER_FALLBACK_BLOOD;
        }
        return 0;
    }

    /**
     * Both keys get the same value, with no range check, so a 0 or negative argument is written as
     * given.
     */
    static CompoundTag createFallbackBloodTag(int bloodValue) {
        CompoundTag tag = new CompoundTag();
        tag.putInt(KEY_MAX_BLOOD, bloodValue);
        tag.putInt(KEY_BLOOD, bloodValue);
        return tag;
    }
}
