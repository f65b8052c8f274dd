// Stand-in for Minecraft's AbstractVillager: a merchant mob with offers, a trading player and a small inventory.
package net.minecraft.world.entity.npc;

import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.TradeWithVillagerEvent;

public abstract class AbstractVillager extends AgeableMob implements Merchant {
    private Player tradingPlayer;
    protected MerchantOffers offers;
    private final SimpleContainer inventory = new SimpleContainer(8);

    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
    }

    public void setTradingPlayer(Player player) {
        tradingPlayer = player;
    }

    public Player getTradingPlayer() {
        return tradingPlayer;
    }

    public boolean isTrading() {
        return tradingPlayer != null;
    }

    public MerchantOffers getOffers() {
        if (level().isClientSide) {
            throw new IllegalStateException("Cannot load Villager offers on the client");
        }
        if (offers == null) {
            offers = new MerchantOffers();
            updateTrades();
        }
        return offers;
    }

    public void setOffers(MerchantOffers offers) {
        this.offers = offers;
    }

    public void overrideOffers(MerchantOffers offers) {
    }

    public void overrideXp(int xp) {
    }

    public void notifyTrade(MerchantOffer offer) {
        // Unlike the game, no trade advancement trigger runs and the ambient sound timer is left
        // alone; uses, xp and the NeoForge event still come in the game's order.
        offer.increaseUses();
        rewardTradeXp(offer);
        NeoForge.EVENT_BUS.post(new TradeWithVillagerEvent(tradingPlayer, offer, this));
    }

    public void notifyTradeUpdated(ItemStack stack) {
    }

    public SoundEvent getNotifyTradeSound() {
        return SoundEvents.VILLAGER_YES;
    }

    public boolean isClientSide() {
        return level().isClientSide;
    }

    public SimpleContainer getInventory() {
        return inventory;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only offers are written, and readAdditionalSaveData reads only offers; the game also
        // saves and loads the eight-slot inventory, which here starts empty after each load.
        if (offers != null && !offers.isEmpty()) {
            HolderLookup.Provider registries = level().registryAccess();
            ListTag list = new ListTag();
            for (MerchantOffer offer : offers) {
                CompoundTag saved = new CompoundTag();
                saved.put("buy", saveCost(offer.getItemCostA()));
                offer.getItemCostB().ifPresent(cost -> saved.put("buyB", saveCost(cost)));
                saved.put("sell", offer.getResult().save(registries));
                saved.putInt("uses", offer.getUses());
                saved.putInt("maxUses", offer.getMaxUses());
                saved.putInt("xp", offer.getXp());
                saved.putFloat("priceMultiplier", offer.getPriceMultiplier());
                saved.putInt("specialPrice", offer.getSpecialPriceDiff());
                saved.putInt("demand", offer.getDemand());
                list.add(saved);
            }
            tag.put("Offers", list);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("Offers")) {
            HolderLookup.Provider registries = level().registryAccess();
            offers = new MerchantOffers();
            ListTag list = tag.getList("Offers", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag saved = list.getCompound(i);
                Optional<ItemCost> costB = saved.contains("buyB") ? Optional.of(loadCost(saved.getCompound("buyB"))) : Optional.empty();
                MerchantOffer offer = new MerchantOffer(loadCost(saved.getCompound("buy")), costB,
                        ItemStack.parseOptional(registries, saved.getCompound("sell")), saved.getInt("uses"),
                        saved.getInt("maxUses"), saved.getInt("xp"), saved.getFloat("priceMultiplier"), saved.getInt("demand"));
                offer.setSpecialPriceDiff(saved.getInt("specialPrice"));
                offers.add(offer);
            }
        }
    }

    private static CompoundTag saveCost(ItemCost cost) {
        CompoundTag saved = new CompoundTag();
        // Only the item id and count of a cost are kept, so any component conditions on the cost
        // are lost, while the game's codec saves them too.
        saved.putString("id", BuiltInRegistries.ITEM.getKey(cost.item().value()).toString());
        saved.putInt("count", cost.count());
        return saved;
    }

    private static ItemCost loadCost(CompoundTag saved) {
        return new ItemCost(BuiltInRegistries.ITEM.get(ResourceLocation.parse(saved.getString("id"))), saved.getInt("count"));
    }

    protected void stopTrading() {
        setTradingPlayer(null);
    }

    protected abstract void rewardTradeXp(MerchantOffer offer);

    protected abstract void updateTrades();
}
