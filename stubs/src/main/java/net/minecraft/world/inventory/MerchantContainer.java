// Stand-in for Minecraft's MerchantContainer: the two payment slots and the result slot of a trade,
// with the offer the payment matches.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

public class MerchantContainer implements Container {
    private final Merchant merchant;
    private final NonNullList<ItemStack> itemStacks = NonNullList.withSize(3, ItemStack.EMPTY);
    private MerchantOffer activeOffer;
    private int selectionHint;
    private int futureXp;

    public MerchantContainer(Merchant merchant) {
        this.merchant = merchant;
    }

    @Override
    public int getContainerSize() {
        return itemStacks.size();
    }

    @Override
    public boolean isEmpty() {
        return itemStacks.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        return itemStacks.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = itemStacks.get(slot);
        if (slot == 2 && !stack.isEmpty()) {
            ItemStack taken = stack.copy();
            itemStacks.set(slot, ItemStack.EMPTY);
            return taken;
        }
        ItemStack removed = stack.isEmpty() ? ItemStack.EMPTY : stack.split(amount);
        if (stack.isEmpty()) {
            itemStacks.set(slot, ItemStack.EMPTY);
        }
        if (!removed.isEmpty() && slot != 2) {
            updateSellItem();
        }
        return removed;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = itemStacks.get(slot);
        itemStacks.set(slot, ItemStack.EMPTY);
        return stack;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        itemStacks.set(slot, stack);
        if (!stack.isEmpty() && stack.getCount() > getMaxStackSize()) {
            stack.setCount(getMaxStackSize());
        }
        if (slot != 2) {
            updateSellItem();
        }
    }

    @Override
    public void setChanged() {
        updateSellItem();
    }

    /** Finds the offer the payment slots satisfy (either order) and shows its result. */
    public void updateSellItem() {
        activeOffer = null;
        ItemStack first = itemStacks.get(0).isEmpty() ? itemStacks.get(1) : itemStacks.get(0);
        ItemStack second = itemStacks.get(0).isEmpty() ? ItemStack.EMPTY : itemStacks.get(1);
        if (first.isEmpty()) {
            itemStacks.set(2, ItemStack.EMPTY);
            futureXp = 0;
            return;
        }
        MerchantOffers offers = merchant.getOffers();
        if (!offers.isEmpty()) {
            MerchantOffer offer = offers.getRecipeFor(first, second, selectionHint);
            if (offer == null || offer.isOutOfStock()) {
                activeOffer = offer;
                offer = offers.getRecipeFor(second, first, selectionHint);
            }
            if (offer != null && !offer.isOutOfStock()) {
                activeOffer = offer;
                itemStacks.set(2, offer.assemble());
                futureXp = offer.getXp();
            } else {
                itemStacks.set(2, ItemStack.EMPTY);
                futureXp = 0;
            }
        }
        merchant.notifyTradeUpdated(itemStacks.get(2));
    }

    public MerchantOffer getActiveOffer() {
        return activeOffer;
    }

    public void setSelectionHint(int selectionHint) {
        this.selectionHint = selectionHint;
        updateSellItem();
    }

    public int getFutureXp() {
        return futureXp;
    }

    @Override
    public void clearContent() {
        itemStacks.clear();
    }
}
