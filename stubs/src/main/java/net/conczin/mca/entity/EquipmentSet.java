// Stand-in for MCA's EquipmentSet: the weapon and armour items a villager of a rank is given.
package net.conczin.mca.entity;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public class EquipmentSet {
    public static final EquipmentSet GUARD_0 = new EquipmentSet(false, Items.WOODEN_SWORD, Items.AIR,
            Items.LEATHER_HELMET, Items.LEATHER_CHESTPLATE, Items.LEATHER_LEGGINGS, Items.LEATHER_BOOTS);

    private final boolean ranged;
    private final Item[] items;

    /** Items in slot order: main hand, off hand, head, chest, legs, feet. */
    private EquipmentSet(boolean ranged, Item... items) {
        this.ranged = ranged;
        this.items = items;
    }

    /** True when the main hand item is a ranged weapon. */
    public boolean isRanged() {
        return ranged;
    }

    public Item get(EquipmentSlot slot) {
        return items[switch (slot) {
            case MAINHAND -> 0;
            case OFFHAND -> 1;
            case HEAD -> 2;
            case CHEST -> 3;
            case LEGS -> 4;
            default -> 5;
        }];
    }
}
