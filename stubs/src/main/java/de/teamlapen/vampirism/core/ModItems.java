// Stand-in for Vampirism's ModItems: the items the compat names by id, and the workstation block items.
package de.teamlapen.vampirism.core;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "vampirism");

    /** Its blood is the BottleBlood component; a bottle without it counts as BottleBlood.EMPTY. */
    public static final DeferredHolder<Item, Item> BLOOD_BOTTLE = ITEMS.register("blood_bottle",
            () -> new Item(new Item.Properties().stacksTo(1)));
    public static final DeferredHolder<Item, Item> VAMPIRE_FANG = ITEMS.register("vampire_fang", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> HUMAN_HEART = ITEMS.register("human_heart", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> GARLIC = ITEMS.register("garlic", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> INJECTION_GARLIC = ITEMS.register("injection_garlic", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> STAKE = ITEMS.register("stake", () -> new Item(new Item.Properties().stacksTo(1)));
    public static final DeferredHolder<Item, Item> PITCHFORK = ITEMS.register("pitchfork", () -> new Item(new Item.Properties().stacksTo(1)));
    public static final DeferredHolder<Item, BlockItem> ALTAR_INSPIRATION = ITEMS.register("altar_inspiration",
            () -> new BlockItem(ModBlocks.ALTAR_INSPIRATION.get(), new Item.Properties()));
    public static final DeferredHolder<Item, BlockItem> HUNTER_TABLE = ITEMS.register("hunter_table",
            () -> new BlockItem(ModBlocks.HUNTER_TABLE.get(), new Item.Properties()));

    private ModItems() {
    }

    static void register(IEventBus modBus) {
        ITEMS.register(modBus);
    }
}
