/*
 * Exposes the attached VampiricVillagerState as an entity capability on the male and female MCA
 * villager entity types, so callers can read it from any Entity without checking its type.
 * register must run during the capabilities registration event, after which get can look the state
 * up.
 */
package com.valdalix.mca_vampirism_compat.capability;

import com.valdalix.mca_vampirism_compat.VampiricVillagerState;

import java.util.Optional;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.registry.EntitiesMCA;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.capabilities.EntityCapability;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

public final class ModCapabilities {
    public static final EntityCapability<VampiricVillagerState, Void> VAMPIRIC_VILLAGER =
            EntityCapability.createVoid(ResourceLocation.fromNamespaceAndPath("mca_vampirism_compat", "vampiric_villager"), VampiricVillagerState.class);

    private ModCapabilities() {}

    public static void register(RegisterCapabilitiesEvent event) {
        event.registerEntity(VAMPIRIC_VILLAGER, EntitiesMCA.MALE_VILLAGER, (VillagerEntityMCA entity, Void context) -> entity.getData(ModAttachments.VAMPIRIC_VILLAGER));
        event.registerEntity(VAMPIRIC_VILLAGER, EntitiesMCA.FEMALE_VILLAGER, (VillagerEntityMCA entity, Void context) -> entity.getData(ModAttachments.VAMPIRIC_VILLAGER));
    }

    /**
     * Returns empty for a null entity, and for entity types with no registered provider because
     * getCapability then yields null. For the two MCA villager types, getData creates the
     * attachment on first access, so the result is present.
     */
    public static Optional<VampiricVillagerState> get(Entity entity) {
        return entity == null
                ? Optional.empty()
                : Optional.ofNullable(entity.getCapability(VAMPIRIC_VILLAGER));
    }
}
