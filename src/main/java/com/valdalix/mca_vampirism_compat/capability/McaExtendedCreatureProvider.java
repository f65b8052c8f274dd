/*
 * Attaches Vampirism's extended-creature data to an MCA villager as a Forge capability that is
 * saved with the entity. The constructor builds the creature once, preferring a constructor
 * registered with Vampirism's entity registry and falling back to ExtendedCreature. getCapability
 * hands out that same instance, the NBT methods delegate to it, and invalidate ends access through
 * the optional.
 */
package com.valdalix.mca_vampirism_compat.capability;

import de.teamlapen.vampirism.api.VampirismAPI;
import de.teamlapen.vampirism.api.entity.IExtendedCreatureVampirism;
import de.teamlapen.vampirism.entity.ExtendedCreature;

import net.conczin.mca.entity.VillagerEntityMCA;

import java.util.function.Function;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

/**
 * Gives MCA villagers Vampirism's extended-creature capability, using a registered custom
 * constructor when one exists and persisting its data as NBT.
 */
public final class McaExtendedCreatureProvider implements ICapabilitySerializable<CompoundTag> {
    public static final ResourceLocation ID = new ResourceLocation("mca_vamp_compat", "vampirism_extended_creature");

    private final IExtendedCreatureVampirism creature;
    private final LazyOptional<IExtendedCreatureVampirism> optional;

    public McaExtendedCreatureProvider(VillagerEntityMCA villager) {
        Function<VillagerEntityMCA, IExtendedCreatureVampirism> custom =
                VampirismAPI.entityRegistry().getCustomExtendedCreatureConstructor(villager);
        this.creature = custom == null ? new ExtendedCreature(villager) : custom.apply(villager);
        // Wrapping the single creature means every capability lookup sees the same object whose
        // data the NBT methods save and load.
        this.optional = LazyOptional.of(() -> creature);
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
        // Returns the creature only for ExtendedCreature.CAP and an empty optional for any other
        // capability; the side argument is ignored.
        return ExtendedCreature.CAP.orEmpty(capability, optional);
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        creature.saveData(tag);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        creature.loadData(tag);
    }

    public void invalidate() {
        // After this call, optionals obtained from getCapability no longer report a value.
        optional.invalidate();
    }
}
