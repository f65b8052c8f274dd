// Stand-in for Minecraft's MerchantOffer: one trade with costs, result, uses, demand and price changes.
package net.minecraft.world.item.trading;

import java.util.Optional;
import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemCost baseCostA;
    private final Optional<ItemCost> costB;
    private final ItemStack result;
    private int uses;
    private final int maxUses;
    private int specialPriceDiff;
    /**
     * Nothing here updates demand after construction, unlike the game's updateDemand.
     */
    private int demand;
    private final float priceMultiplier;
    private final int xp;

    public MerchantOffer(ItemCost baseCostA, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this(baseCostA, Optional.empty(), result, maxUses, xp, priceMultiplier);
    }

    public MerchantOffer(ItemCost baseCostA, Optional<ItemCost> costB, ItemStack result, int maxUses, int xp,
                         float priceMultiplier) {
        this(baseCostA, costB, result, 0, maxUses, xp, priceMultiplier, 0);
    }

    public MerchantOffer(ItemCost baseCostA, Optional<ItemCost> costB, ItemStack result, int uses, int maxUses, int xp,
                         float priceMultiplier, int demand) {
        this.baseCostA = baseCostA;
        this.costB = costB;
        this.result = result;
        this.uses = uses;
        this.maxUses = maxUses;
        this.xp = xp;
        this.priceMultiplier = priceMultiplier;
        this.demand = demand;
    }

    public ItemCost getItemCostA() {
        return baseCostA;
    }

    public Optional<ItemCost> getItemCostB() {
        return costB;
    }

    public ItemStack getBaseCostA() {
        return baseCostA.itemStack();
    }

    /** The first cost after demand and special price: base + floor(base * demand * multiplier) + diff, kept in 1..max stack. */
    public ItemStack getCostA() {
        ItemStack cost = baseCostA.itemStack();
        int base = cost.getCount();
        int demandExtra = Math.max(0, (int) Math.floor(base * demand * priceMultiplier));
        cost.setCount(Math.max(1, Math.min(base + demandExtra + specialPriceDiff, cost.getMaxStackSize())));
        return cost;
    }

    public ItemStack getCostB() {
        return costB.map(ItemCost::itemStack).orElse(ItemStack.EMPTY);
    }

    public ItemStack getResult() {
        return result;
    }

    public ItemStack assemble() {
        return result.copy();
    }

    public int getUses() {
        return uses;
    }

    public int getMaxUses() {
        return maxUses;
    }

    public void increaseUses() {
        uses++;
    }

    public int getDemand() {
        return demand;
    }

    public void resetSpecialPriceDiff() {
        specialPriceDiff = 0;
    }

    public void addToSpecialPriceDiff(int amount) {
        specialPriceDiff += amount;
    }

    public void setSpecialPriceDiff(int value) {
        specialPriceDiff = value;
    }

    public int getSpecialPriceDiff() {
        return specialPriceDiff;
    }

    public float getPriceMultiplier() {
        return priceMultiplier;
    }

    public int getXp() {
        return xp;
    }

    public boolean isOutOfStock() {
        return uses >= maxUses;
    }

    public boolean satisfiedBy(ItemStack first, ItemStack second) {
        if (!baseCostA.test(first) || first.getCount() < getCostA().getCount()) {
            return false;
        }
        return costB.isPresent() ? costB.get().test(second) && second.getCount() >= costB.get().count() : second.isEmpty();
    }

    public boolean take(ItemStack first, ItemStack second) {
        if (!satisfiedBy(first, second)) {
            return false;
        }
        first.shrink(getCostA().getCount());
        costB.ifPresent(cost -> second.shrink(cost.count()));
        return true;
    }

    public MerchantOffer copy() {
        MerchantOffer copy = new MerchantOffer(baseCostA, costB, result.copy(), uses, maxUses, xp, priceMultiplier, demand);
        copy.specialPriceDiff = specialPriceDiff;
        return copy;
    }
}
