// Stand-in for Minecraft's AbstractContainerMenu: the slots of an open menu, the carried stack
// and shift-click moving.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    private final MenuType<?> menuType;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    /**
     * Empty in this stub; Minecraft's menu broadcasts its changed slots to the viewing player
     * here.
     */
    public void slotsChanged(Container container) {
    }

    /**
     * Empty in this stub, which keeps no carried stack; Minecraft's menu gives back or drops the
     * stack still held on the cursor.
     */
    public void removed(Player player) {
    }

    protected void clearContainer(Player player, Container container) {
        // Always tries the inventory first; Minecraft drops everything instead when the player is
        // dead or a disconnected server player.
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            giveBack(player, container.removeItemNoUpdate(slot));
        }
    }

    private static void giveBack(Player player, ItemStack stack) {
        if (!stack.isEmpty() && !player.getInventory().add(stack) && !stack.isEmpty()) {
            player.drop(stack, false);
        }
    }

    /** Moves the stack into slots [start, end), first onto matching stacks, then into empty slots. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int step = 0; step < end - start && !stack.isEmpty(); step++) {
                Slot slot = slots.get(reverse ? end - 1 - step : start + step);
                ItemStack present = slot.getItem();
                if (!present.isEmpty() && ItemStack.isSameItemSameComponents(stack, present)) {
                    int room = slot.getMaxStackSize(present) - present.getCount();
                    int amount = Math.min(room, stack.getCount());
                    if (amount > 0) {
                        present.grow(amount);
                        stack.shrink(amount);
                        slot.setChanged();
                        moved = true;
                    }
                }
            }
        }
        for (int step = 0; step < end - start && !stack.isEmpty(); step++) {
            Slot slot = slots.get(reverse ? end - 1 - step : start + step);
            if (!slot.hasItem() && slot.mayPlace(stack)) {
                slot.setByPlayer(stack.split(slot.getMaxStackSize(stack)));
                moved = true;
                break;
            }
        }
        return moved;
    }
}
