// Stand-in for Bloodlines' mod class: registers bloodlines, skills, the Blood Frenzy effect, the config and the drink handler.
package com.thedrofdoctoring.bloodlines;

import com.thedrofdoctoring.bloodlines.capabilities.bloodlines.BloodlineEventHandler;
import com.thedrofdoctoring.bloodlines.config.CommonConfig;
import com.thedrofdoctoring.bloodlines.core.bloodline.BloodlineRegistry;
import com.thedrofdoctoring.bloodlines.skills.BloodlineSkills;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(Bloodlines.MODID)
public class Bloodlines {
    public static final String MODID = "bloodlines";

    private static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(Registries.MOB_EFFECT, MODID);
    public static final DeferredHolder<MobEffect, MobEffect> BLOOD_FRENZY =
            EFFECTS.register("blood_frenzy", () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0x8A0303) {
            });

    public Bloodlines(IEventBus modBus, ModContainer container) {
        EFFECTS.register(modBus);
        BloodlineRegistry.BLOODLINES.register(modBus);
        BloodlineSkills.SKILLS.register(modBus);
        container.registerConfig(ModConfig.Type.COMMON, CommonConfig.SPEC, "bloodlines-common.toml");
        NeoForge.EVENT_BUS.register(BloodlineEventHandler.class);
    }

    /** A registry of Bloodlines' own, entered into the root registry so its RegisterEvent fires. */
    public static <T> Registry<T> createRegistry(ResourceKey<Registry<T>> key) {
        Registry<T> registry = new MappedRegistry<>(key);
        BuiltInRegistries.REGISTRY.registerValue(key.location(), registry);
        return registry;
    }
}
