// Stand-in for Werewolves' registrations: lupus sanguinem, the stone altar and the werewolf expert profession.
package de.teamlapen.werewolves.core;

import com.google.common.collect.ImmutableSet;

import de.teamlapen.werewolves.effects.LupusSanguinemEffect;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModRegistries {
    public static final TagKey<PoiType> IS_WEREWOLF =
            TagKey.create(Registries.POINT_OF_INTEREST_TYPE, ResourceLocation.fromNamespaceAndPath("werewolves", "is_werewolf"));

    private static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(Registries.MOB_EFFECT, "werewolves");
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "werewolves");
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "werewolves");
    private static final DeferredRegister<VillagerProfession> PROFESSIONS =
            DeferredRegister.create(Registries.VILLAGER_PROFESSION, "werewolves");

    public static final DeferredHolder<MobEffect, LupusSanguinemEffect> LUPUS_SANGUINEM =
            EFFECTS.register("lupus_sanguinem", LupusSanguinemEffect::new);
    /**
     * A plain block with default properties in this stub, while Werewolves' stone altar is its own
     * block type with a block entity.
     */
    public static final DeferredHolder<Block, Block> STONE_ALTAR =
            BLOCKS.register("stone_altar", () -> new Block(BlockBehaviour.Properties.of()));
    public static final DeferredHolder<Item, BlockItem> STONE_ALTAR_ITEM =
            ITEMS.register("stone_altar", () -> new BlockItem(STONE_ALTAR.get(), new Item.Properties()));
    public static final DeferredHolder<VillagerProfession, VillagerProfession> WEREWOLF_EXPERT =
            PROFESSIONS.register("werewolf_expert", () -> new VillagerProfession("werewolf_expert",
                    holder -> holder.is(IS_WEREWOLF), holder -> holder.is(IS_WEREWOLF), ImmutableSet.of(), ImmutableSet.of(), null));

    private ModRegistries() {
    }

    public static void init(IEventBus modBus) {
        EFFECTS.register(modBus);
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        PROFESSIONS.register(modBus);
    }
}
