// Stand-in for Vampirism's VampirismEntityRegistry: blood values (Vampirism's entity_blood data) and converters.
package de.teamlapen.vampirism.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import de.teamlapen.vampirism.api.datamaps.IEntityBlood;
import de.teamlapen.vampirism.api.entity.IVampirismEntityRegistry;
import de.teamlapen.vampirism.api.entity.convertible.IConvertedCreature;
import de.teamlapen.vampirism.entity.converted.ConvertedVillagerEntity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.npc.Villager;

public final class VampirismEntityRegistry implements IVampirismEntityRegistry {
    public static final VampirismEntityRegistry INSTANCE = new VampirismEntityRegistry();

    private final Map<ResourceLocation, IEntityBlood> bloodValues = new ConcurrentHashMap<>();
    private final Map<ResourceLocation, Function<PathfinderMob, IConvertedCreature<?>>> converters = new ConcurrentHashMap<>();

    private VampirismEntityRegistry() {
        addBloodEntry(ResourceLocation.withDefaultNamespace("villager"), 15);
        addBloodEntry(ResourceLocation.withDefaultNamespace("cow"), 8);
        addBloodEntry(ResourceLocation.withDefaultNamespace("pig"), 5);
        addBloodEntry(ResourceLocation.withDefaultNamespace("sheep"), 5);
        converters.put(ResourceLocation.withDefaultNamespace("villager"),
                creature -> ConvertedVillagerEntity.makeFrom((Villager) creature));
    }

    public void addBloodEntry(ResourceLocation entityType, int blood) {
        bloodValues.put(entityType, new EntityBlood(blood));
    }

    @Override
    public IEntityBlood getEntry(PathfinderMob creature) {
        ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(creature.getType());
        return key == null ? null : bloodValues.get(key);
    }

    @Override
    public Function<PathfinderMob, IConvertedCreature<?>> getConverter(PathfinderMob creature) {
        ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(creature.getType());
        return key == null ? null : converters.get(key);
    }

    private record EntityBlood(int blood) implements IEntityBlood {
    }
}
