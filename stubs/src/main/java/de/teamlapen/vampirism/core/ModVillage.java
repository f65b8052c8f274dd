// Stand-in for Vampirism's ModVillage: the vampire and hunter expert professions, whose job sites are POI tags.
package de.teamlapen.vampirism.core;

import com.google.common.collect.ImmutableSet;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModVillage {
    public static final TagKey<PoiType> IS_VAMPIRE = poiTag("is_vampire");
    public static final TagKey<PoiType> IS_HUNTER = poiTag("is_hunter");

    private static final DeferredRegister<VillagerProfession> PROFESSIONS =
            DeferredRegister.create(Registries.VILLAGER_PROFESSION, "vampirism");

    public static final DeferredHolder<VillagerProfession, VillagerProfession> VAMPIRE_EXPERT =
            PROFESSIONS.register("vampire_expert", () -> new VillagerProfession("vampire_expert",
                    holder -> holder.is(IS_VAMPIRE), holder -> holder.is(IS_VAMPIRE), ImmutableSet.of(), ImmutableSet.of(), null));
    public static final DeferredHolder<VillagerProfession, VillagerProfession> HUNTER_EXPERT =
            PROFESSIONS.register("hunter_expert", () -> new VillagerProfession("hunter_expert",
                    holder -> holder.is(IS_HUNTER), holder -> holder.is(IS_HUNTER), ImmutableSet.of(), ImmutableSet.of(), null));

    private ModVillage() {
    }

    private static TagKey<PoiType> poiTag(String name) {
        return TagKey.create(Registries.POINT_OF_INTEREST_TYPE, ResourceLocation.fromNamespaceAndPath("vampirism", name));
    }

    static void register(IEventBus modBus) {
        PROFESSIONS.register(modBus);
    }
}
