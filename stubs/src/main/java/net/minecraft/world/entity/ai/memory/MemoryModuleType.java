// Stand-in for Minecraft's MemoryModuleType: a typed, registered key for a brain memory.
package net.minecraft.world.entity.ai.memory;

import net.minecraft.core.GlobalPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public class MemoryModuleType<U> {
    /**
     * Registered without a codec, unlike Minecraft, which gives home and job-site memories one so
     * they are saved.
     */
    public static final MemoryModuleType<GlobalPos> HOME = register("home");
    public static final MemoryModuleType<GlobalPos> JOB_SITE = register("job_site");
    public static final MemoryModuleType<WalkTarget> WALK_TARGET = register("walk_target");
    public static final MemoryModuleType<LivingEntity> ATTACK_TARGET = register("attack_target");
    public static final MemoryModuleType<LivingEntity> AVOID_TARGET = register("avoid_target");
    public static final MemoryModuleType<DamageSource> HURT_BY = register("hurt_by");
    public static final MemoryModuleType<LivingEntity> HURT_BY_ENTITY = register("hurt_by_entity");
    public static final MemoryModuleType<LivingEntity> NEAREST_ATTACKABLE = register("nearest_attackable");
    public static final MemoryModuleType<LivingEntity> NEAREST_HOSTILE = register("nearest_hostile");

    public MemoryModuleType() {
    }

    private static <U> MemoryModuleType<U> register(String name) {
        return Registry.register(BuiltInRegistries.MEMORY_MODULE_TYPE, ResourceLocation.withDefaultNamespace(name),
                new MemoryModuleType<>());
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.MEMORY_MODULE_TYPE.getKey(this));
    }
}
