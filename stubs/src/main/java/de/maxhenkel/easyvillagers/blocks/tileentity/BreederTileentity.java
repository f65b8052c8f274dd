// Stand-in for Easy Villagers' breeder block entity: two parent villager items, food and output slots; breeds now and then.
package de.maxhenkel.easyvillagers.blocks.tileentity;

import de.maxhenkel.easyvillagers.EasyVillagersMod;
import de.maxhenkel.easyvillagers.items.VillagerItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class BreederTileentity extends BlockEntity {
    /** Ticks between two breeding attempts. */
    public static final int BREED_INTERVAL = 20;

    private ItemStack villager1 = ItemStack.EMPTY;
    private ItemStack villager2 = ItemStack.EMPTY;
    private final NonNullList<ItemStack> foodInventory = NonNullList.withSize(4, ItemStack.EMPTY);
    private final NonNullList<ItemStack> outputInventory = NonNullList.withSize(4, ItemStack.EMPTY);
    private int ticks;

    public BreederTileentity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public ItemStack getVillager1() {
        return villager1;
    }

    public void setVillager1(ItemStack villager1) {
        this.villager1 = villager1;
        setChanged();
    }

    public ItemStack getVillager2() {
        return villager2;
    }

    public void setVillager2(ItemStack villager2) {
        this.villager2 = villager2;
        setChanged();
    }

    public NonNullList<ItemStack> getFoodInventory() {
        return foodInventory;
    }

    public NonNullList<ItemStack> getOutputInventory() {
        return outputInventory;
    }

    public void tick() {
        if (++ticks % BREED_INTERVAL == 0 && !villager1.isEmpty() && !villager2.isEmpty()) {
            breed();
        }
    }

    /** A plain baby villager item from one food item, into the first free output slot. */
    protected void breed() {
        int food = firstSlot(foodInventory, false);
        int output = firstSlot(outputInventory, true);
        if (food < 0 || output < 0 || level == null) {
            return;
        }
        Villager baby = EntityType.VILLAGER.create(level);
        baby.setBaby(true);
        ItemStack stack = new ItemStack(EasyVillagersMod.VILLAGER.get());
        VillagerItem.setVillager(stack, baby);
        foodInventory.get(food).shrink(1);
        outputInventory.set(output, stack);
        setChanged();
    }

    private static int firstSlot(NonNullList<ItemStack> stacks, boolean empty) {
        for (int i = 0; i < stacks.size(); i++) {
            if (stacks.get(i).isEmpty() == empty) {
                return i;
            }
        }
        return -1;
    }
}
