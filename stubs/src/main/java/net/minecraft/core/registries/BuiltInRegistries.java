// Stand-in for Minecraft's BuiltInRegistries: the game's static registries; each loads its
// vanilla content class on first read.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final Registry<Registry<?>> REGISTRY =
            new MappedRegistry<>(ResourceKey.createRegistryKey(net.minecraft.resources.ResourceLocation.withDefaultNamespace("root")));
    public static final Registry<Block> BLOCK = create(Registries.BLOCK, "air", "net.minecraft.world.level.block.Blocks");
    public static final Registry<Item> ITEM = create(Registries.ITEM, "air", "net.minecraft.world.item.Items");
    public static final Registry<EntityType<?>> ENTITY_TYPE = create(Registries.ENTITY_TYPE, "pig", "net.minecraft.world.entity.EntityType");
    public static final Registry<MobEffect> MOB_EFFECT = create(Registries.MOB_EFFECT, null, "net.minecraft.world.effect.MobEffects");
    public static final Registry<Attribute> ATTRIBUTE = create(Registries.ATTRIBUTE, null, "net.minecraft.world.entity.ai.attributes.Attributes");
    public static final Registry<VillagerProfession> VILLAGER_PROFESSION =
            create(Registries.VILLAGER_PROFESSION, "none", "net.minecraft.world.entity.npc.VillagerProfession");
    public static final Registry<MemoryModuleType<?>> MEMORY_MODULE_TYPE =
            create(Registries.MEMORY_MODULE_TYPE, "dummy", "net.minecraft.world.entity.ai.memory.MemoryModuleType");
    public static final Registry<PoiType> POINT_OF_INTEREST_TYPE =
            create(Registries.POINT_OF_INTEREST_TYPE, null, "net.minecraft.world.entity.ai.village.poi.PoiTypes");
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE =
            create(Registries.DATA_COMPONENT_TYPE, null, "net.minecraft.core.component.DataComponents");
    /**
     * No content class is given for these two registries, so they hold only what other code
     * registers; Minecraft fills both with its own entries at bootstrap.
     */
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = create(Registries.CREATIVE_MODE_TAB, null, null);
    public static final Registry<net.minecraft.world.level.block.entity.BlockEntityType<?>> BLOCK_ENTITY_TYPE =
            create(Registries.BLOCK_ENTITY_TYPE, null, null);

    private BuiltInRegistries() {
    }

    private static <T> Registry<T> create(ResourceKey<Registry<T>> key, String defaultId, String contentClass) {
        Registry<T> registry = new MappedRegistry<>(key, defaultId, contentClass);
        REGISTRY.registerValue(key.location(), registry);
        return registry;
    }
}
