/*
 * Decides, once per roll cycle, whether a vampire villager gets one of Vampirism's converted
 * trades, and records the outcome in the villager's persistent data so that reopening menus does
 * not reroll. ensureForVampire adds the offer on a one-in-three roll. resetForOfferReroll clears
 * the flags before offers are regenerated. removeForNoLongerVampire strips converted offers only
 * if this service added one. An offer counts as converted when its base cost or result is a human
 * heart or a blood bottle.
 */
package com.valdalix.mca_vampirism_compat.trade;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;

import de.teamlapen.vampirism.entity.villager.Trades;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

public final class McaVampireSpecialTradeService {
    /**
     * ROLL_COMPLETED marks that the roll has happened; GENERATED records whether that roll added
     * an offer.
     */
    private static final String ROLL_COMPLETED_KEY = "McaVampCompatVampireSpecialTradeRollCompleted";
    private static final String GENERATED_KEY = "McaVampCompatVampireSpecialTradeGenerated";
    private static final ResourceLocation HUMAN_HEART = ResourceLocation.fromNamespaceAndPath("vampirism", "human_heart");
    private static final ResourceLocation BLOOD_BOTTLE = ResourceLocation.fromNamespaceAndPath("vampirism", "blood_bottle");
    /**
     * nextInt(3) yields 0, 1 or 2 and only 0 adds an offer, giving one chance in three.
     */
    private static final int NATIVE_ROLL_BOUND = 3;

    private McaVampireSpecialTradeService() {}

    public static boolean ensureForVampire(Villager villager) {
        // Client-side villagers are ignored, as are null inputs.
        if (villager == null || villager.level().isClientSide) {
            return false;
        }

        return ensureForVampire(villager, villager.getOffers());
    }

    public static boolean ensureForVampire(Villager villager, MerchantOffers offers) {
        if (villager == null || villager.level().isClientSide || offers == null) {
            return false;
        }

        if (offers.isEmpty()) {
            return false;
        }

        CompoundTag data = villager.getPersistentData();
        // An existing converted offer marks the roll done and counts as success without changing
        // GENERATED.
        if (containsConvertedVampirismOffer(offers)) {
            data.putBoolean(ROLL_COMPLETED_KEY, true);
            return true;
        }
        if (data.getBoolean(ROLL_COMPLETED_KEY)) {
            return false;
        }

        // The flag is set before rolling, so a skipped or empty roll is not retried until the
        // flags are reset.
        data.putBoolean(ROLL_COMPLETED_KEY, true);
        if (!shouldAddForNativeRoll(villager.getRandom().nextInt(NATIVE_ROLL_BOUND))) {
            data.putBoolean(GENERATED_KEY, false);
            McaVampirismCompat.debugLog("[TRADE] Vampirism converted offer roll skipped villager={} reason=NATIVE_ONE_IN_THREE",
                    villager.getUUID());
            return false;
        }
        if (Trades.converted_trades.length == 0) {
            data.putBoolean(GENERATED_KEY, false);
            return false;
        }

        int offersBefore = offers.size();
        // Picks a random converted-trade listing; its getOffer may return null, in which case
        // nothing is added.
        MerchantOffer specialOffer = Trades.converted_trades[villager.getRandom().nextInt(Trades.converted_trades.length)]
                .getOffer(villager, villager.getRandom());
        if (specialOffer != null) {
            offers.add(specialOffer);
        }
        // Counts as added only if the list grew and now holds a recognised converted item.
        boolean added = offers.size() > offersBefore && containsConvertedVampirismOffer(offers);
        data.putBoolean(GENERATED_KEY, added);
        McaVampirismCompat.debugLog("[TRADE] Vampirism converted offer roll villager={} added={} offersBefore={} offersAfter={}",
                villager.getUUID(), added, offersBefore, offers.size());
        return added;
    }

    public static void resetForOfferReroll(Villager villager) {
        if (villager == null || villager.level().isClientSide) {
            return;
        }

        CompoundTag data = villager.getPersistentData();
        data.remove(ROLL_COMPLETED_KEY);
        data.remove(GENERATED_KEY);
    }

    public static void removeForNoLongerVampire(Villager villager) {
        if (villager == null || villager.level().isClientSide) {
            return;
        }

        CompoundTag data = villager.getPersistentData();
        // Offers are removed only when GENERATED is set, so converted offers that were not
        // generated here stay. Both flags are then cleared, so becoming a vampire again brings a
        // fresh roll.
        if (data.getBoolean(GENERATED_KEY)) {
            villager.getOffers().removeIf(McaVampireSpecialTradeService::isConvertedVampirismOffer);
        }

        data.remove(ROLL_COMPLETED_KEY);
        data.remove(GENERATED_KEY);
    }

    static boolean shouldAddForNativeRoll(int nativeRoll) {
        return nativeRoll == 0;
    }

    static boolean containsConvertedVampirismOffer(MerchantOffers offers) {
        return offers != null && offers.stream().anyMatch(McaVampireSpecialTradeService::isConvertedVampirismOffer);
    }

    private static boolean isConvertedVampirismOffer(MerchantOffer offer) {
        if (offer == null) {
            return false;
        }

        return isConvertedTradeItem(offer.getBaseCostA()) || isConvertedTradeItem(offer.getResult());
    }

    private static boolean isConvertedTradeItem(ItemStack stack) {
        // Empty or null stacks never match; others are matched by their registry id.
        return stack != null && !stack.isEmpty() && isConvertedTradeItem(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }

    private static boolean isConvertedTradeItem(ResourceLocation itemId) {
        return HUMAN_HEART.equals(itemId) || BLOOD_BOTTLE.equals(itemId);
    }
}
