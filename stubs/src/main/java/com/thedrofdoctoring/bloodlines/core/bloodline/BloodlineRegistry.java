// Stand-in for Bloodlines' BloodlineRegistry: the registry of bloodlines and the Bloodknight entry.
package com.thedrofdoctoring.bloodlines.core.bloodline;

import com.thedrofdoctoring.bloodlines.Bloodlines;
import com.thedrofdoctoring.bloodlines.capabilities.bloodlines.IBloodline;
import com.thedrofdoctoring.bloodlines.capabilities.bloodlines.vamp.BloodlineBloodknight;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class BloodlineRegistry {
    public static final ResourceKey<Registry<IBloodline>> BLOODLINE_KEY =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath(Bloodlines.MODID, "bloodlines"));
    public static final Registry<IBloodline> BLOODLINE_REGISTRY = Bloodlines.createRegistry(BLOODLINE_KEY);
    public static final DeferredRegister<IBloodline> BLOODLINES = DeferredRegister.create(BLOODLINE_KEY, Bloodlines.MODID);

    public static final DeferredHolder<IBloodline, BloodlineBloodknight> BLOODLINE_BLOODKNIGHT =
            BLOODLINES.register("bloodknight", BloodlineBloodknight::new);
}
