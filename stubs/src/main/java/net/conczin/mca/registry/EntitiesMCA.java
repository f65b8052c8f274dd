// Stand-in for MCA's EntitiesMCA: the mca:male_villager and mca:female_villager entity types.
package net.conczin.mca.registry;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.relationship.Gender;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/**
 * MCA also registers male and female zombie villagers and other entities, which this stub leaves
 * out.
 */
public final class EntitiesMCA {
    public static final EntityType<VillagerEntityMCA> MALE_VILLAGER = register("male_villager", Gender.MALE);
    public static final EntityType<VillagerEntityMCA> FEMALE_VILLAGER = register("female_villager", Gender.FEMALE);

    private EntitiesMCA() {
    }

    /** Loads this class so its entity types are registered. */
    public static void bootstrap() {
    }

    private static EntityType<VillagerEntityMCA> register(String name, Gender gender) {
        EntityType<VillagerEntityMCA> type = EntityType.Builder.<VillagerEntityMCA>of(
                (t, level) -> new VillagerEntityMCA(t, level, gender), MobCategory.CREATURE).sized(0.6F, 2.0F).build(name);
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("mca", name), type);
    }
}
