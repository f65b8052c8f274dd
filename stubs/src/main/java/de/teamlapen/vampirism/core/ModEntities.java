// Stand-in for Vampirism's ModEntities: the vampire, converted villager and aggressive villager types.
package de.teamlapen.vampirism.core;

import de.teamlapen.vampirism.entity.converted.ConvertedVillagerEntity;
import de.teamlapen.vampirism.entity.hunter.AggressiveVillagerEntity;
import de.teamlapen.vampirism.entity.vampire.BasicVampireEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEntities {
    private static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "vampirism");

    public static final DeferredHolder<EntityType<?>, EntityType<BasicVampireEntity>> VAMPIRE =
            ENTITY_TYPES.register("vampire", () -> EntityType.Builder.<BasicVampireEntity>of(BasicVampireEntity::new,
                    MobCategory.MONSTER).sized(0.6F, 1.95F).build("vampire"));
    public static final DeferredHolder<EntityType<?>, EntityType<ConvertedVillagerEntity>> VILLAGER_CONVERTED =
            ENTITY_TYPES.register("villager_converted", () -> EntityType.Builder.<ConvertedVillagerEntity>of(
                    ConvertedVillagerEntity::new, MobCategory.CREATURE).sized(0.6F, 1.95F).build("villager_converted"));
    public static final DeferredHolder<EntityType<?>, EntityType<AggressiveVillagerEntity>> VILLAGER_ANGRY =
            ENTITY_TYPES.register("villager_angry", () -> EntityType.Builder.<AggressiveVillagerEntity>of(
                    AggressiveVillagerEntity::new, MobCategory.CREATURE).sized(0.6F, 1.95F).build("villager_angry"));

    private ModEntities() {
    }

    static void register(IEventBus modBus) {
        ENTITY_TYPES.register(modBus);
    }
}
