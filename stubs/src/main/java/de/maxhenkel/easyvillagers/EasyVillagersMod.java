// Stand-in for Easy Villagers' mod class: registers the trader and breeder blocks, their block entities and the villager item.
package de.maxhenkel.easyvillagers;

import de.maxhenkel.easyvillagers.blocks.BreederBlock;
import de.maxhenkel.easyvillagers.blocks.TraderBlock;
import de.maxhenkel.easyvillagers.blocks.tileentity.BreederTileentity;
import de.maxhenkel.easyvillagers.blocks.tileentity.TraderTileentityBase;
import de.maxhenkel.easyvillagers.events.VillagerEvents;
import de.maxhenkel.easyvillagers.items.VillagerItem;
import de.maxhenkel.easyvillagers.net.MessageCycleTrades;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Only the trader, the breeder and the villager item are registered here, and the breeder has no
 * block item. Easy Villagers also registers the breeder item and more blocks, such as the auto
 * trader, farmer, converter and iron farm.
 */
@Mod(EasyVillagersMod.MODID)
public class EasyVillagersMod {
    public static final String MODID = "easy_villagers";

    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, MODID);
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, MODID);
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MODID);

    public static final DeferredHolder<Block, TraderBlock> TRADER =
            BLOCKS.register("trader", () -> new TraderBlock(BlockBehaviour.Properties.of()));
    public static final DeferredHolder<Item, BlockItem> TRADER_ITEM =
            ITEMS.register("trader", () -> new BlockItem(TRADER.get(), new Item.Properties()));
    public static final DeferredHolder<Item, VillagerItem> VILLAGER =
            ITEMS.register("villager", () -> new VillagerItem(new Item.Properties().stacksTo(1)));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TraderTileentityBase>> TRADER_TILE =
            BLOCK_ENTITIES.register("trader", () -> BlockEntityType.Builder.of(
                    (pos, state) -> new TraderTileentityBase(EasyVillagersMod.TRADER_TILE.get(), pos, state),
                    TRADER.get()).build(null));

    public static final DeferredHolder<Block, BreederBlock> BREEDER =
            BLOCKS.register("breeder", () -> new BreederBlock(BlockBehaviour.Properties.of()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BreederTileentity>> BREEDER_TILE =
            BLOCK_ENTITIES.register("breeder", () -> BlockEntityType.Builder.of(
                    (pos, state) -> new BreederTileentity(EasyVillagersMod.BREEDER_TILE.get(), pos, state),
                    BREEDER.get()).build(null));

    public EasyVillagersMod(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        NeoForge.EVENT_BUS.register(VillagerEvents.class);
        modBus.addListener(EasyVillagersMod::registerPayloads);
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        event.registrar(MODID).versioned("1").playToServer(MessageCycleTrades.TYPE, MessageCycleTrades.CODEC,
                (message, context) -> context.enqueueWork(() -> message.executeServerSide(context)));
    }
}
