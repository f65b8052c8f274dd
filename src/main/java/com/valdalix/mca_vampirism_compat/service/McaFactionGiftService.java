/*
 * Applies faction gift rules to the item in a player's main hand when gifting an MCA villager.
 * handleGiftCommand returns true when it has refused the gift and shown a message, and false to
 * leave the gift to normal handling. favoriteGiftType supplies a faction gift category and
 * satisfaction value for favoured items. Vampire state is checked first, then hunter alignment,
 * then werewolf state, with items sorted by this mod's item tags.
 */
package com.valdalix.mca_vampirism_compat.service;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;

import java.util.Optional;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.interaction.gifts.GiftType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Faction-specific gift preferences and rejections for MCA villagers.
 */
public final class McaFactionGiftService {
	/**
	 * Namespace for the gift tags and for the gift category ids.
	 */
	private static final String MOD_ID = "mca_vamp_compat";
	private static final ResourceLocation BLOOD_BOTTLE_ID = ResourceLocation.fromNamespaceAndPath("vampirism", "blood_bottle");
	private static final TagKey<Item> VAMPIRE_FAVORED = itemTag("vampire_favored_gifts");
	private static final TagKey<Item> VAMPIRE_REJECTED = itemTag("vampire_rejected_gifts");
	private static final TagKey<Item> WEREWOLF_FAVORED_FOOD = itemTag("werewolf_favored_food_gifts");
	private static final TagKey<Item> WEREWOLF_FAVORED_MATERIAL = itemTag("werewolf_favored_material_gifts");
	private static final TagKey<Item> WEREWOLF_REJECTED = itemTag("werewolf_rejected_gifts");
	private static final TagKey<Item> HUNTER_FAVORED_FOOD = itemTag("hunter_favored_food_gifts");
	private static final TagKey<Item> HUNTER_FAVORED_MATERIAL = itemTag("hunter_favored_material_gifts");
	private static final TagKey<Item> HUNTER_FAVORED_EQUIPMENT = itemTag("hunter_favored_equipment_gifts");

	private McaFactionGiftService() {
	}

	/**
	 * A disabled switch or an empty hand returns false so the normal gift path runs.
	 */
	public static boolean handleGiftCommand(ServerPlayer player, VillagerEntityMCA villager) {
		if (!McaVampirismCompatConfig.enableFactionGiftPreferences()) {
			return false;
		}
		ItemStack stack = player.getMainHandItem();
		if (stack.isEmpty()) {
			return false;
		}
		// A favoured item passes unless it is a blood bottle under 100 blood. A non-favoured item
		// in the rejected tag, or any food, is refused, except a milk bucket while the initial
		// infection is treatable. Example: bread outside the favoured tag is refused.
		if (McaVampireStateService.isVampire(villager)) {
			boolean favorite = stack.is(VAMPIRE_FAVORED) && (!isBloodBottle(stack) || McaFactionDietService.hasUsableBlood(stack));
			if (!favorite && (stack.is(VAMPIRE_REJECTED) || stack.has(DataComponents.FOOD))
					&& !canTreatWithMilk(villager, stack)) {
				reject(player, villager, "mca_vamp_compat.gift.rejected.vampire");
				return true;
			}
			// Catches low-blood bottles that were not refused by the check above.
			if (isBloodBottle(stack) && !McaFactionDietService.hasUsableBlood(stack)) {
				reject(player, villager, "mca_vamp_compat.gift.rejected.vampire");
				return true;
			}
			return false;
		}
		// Werewolves refuse only rejected-tag items, and hunter-aligned werewolves refuse nothing
		// here.
		if (McaWerewolfStateService.isWerewolf(villager)
				&& !McaHunterAlignmentService.isMcaHunterVillager(villager)
				&& stack.is(WEREWOLF_REJECTED)) {
			reject(player, villager, "mca_vamp_compat.gift.rejected.werewolf");
			return true;
		}
		return false;
	}

	/**
	 * The first matching tag wins: a hunter villager given an item in both the equipment and
	 * material tags gets hunter_equipment worth 15. A vampire never falls through to the hunter or
	 * werewolf checks.
	 */
	public static Optional<GiftType> favoriteGiftType(VillagerEntityMCA villager, ItemStack stack) {
		if (!McaVampirismCompatConfig.enableFactionGiftPreferences() || stack.isEmpty()) {
			return Optional.empty();
		}
		if (McaVampireStateService.isVampire(villager)) {
			if (stack.is(VAMPIRE_FAVORED) && (!isBloodBottle(stack) || McaFactionDietService.hasUsableBlood(stack))) {
				return Optional.of(gift(stack, "vampire_material", 10));
			}
			return Optional.empty();
		}
		if (McaHunterAlignmentService.isMcaHunterVillager(villager)) {
			if (stack.is(HUNTER_FAVORED_EQUIPMENT)) {
				return Optional.of(gift(stack, "hunter_equipment", 15));
			}
			if (stack.is(HUNTER_FAVORED_MATERIAL)) {
				return Optional.of(gift(stack, "hunter_material", 10));
			}
			if (stack.is(HUNTER_FAVORED_FOOD)) {
				return Optional.of(gift(stack, "hunter_food", 8));
			}
			return Optional.empty();
		}
		if (McaWerewolfStateService.isWerewolf(villager)) {
			if (stack.is(WEREWOLF_FAVORED_MATERIAL)) {
				return Optional.of(gift(stack, "werewolf_material", 10));
			}
			if (stack.is(WEREWOLF_FAVORED_FOOD)) {
				return Optional.of(gift(stack, "werewolf_food", 8));
			}
		}
		return Optional.empty();
	}

	/**
	 * Id has the form mca_vamp_compat:faction_gift/<category>, e.g. faction_gift/hunter_food.
	 */
	private static GiftType gift(ItemStack stack, String category, int satisfaction) {
		return new GiftType(stack.getItem(), satisfaction, ResourceLocation.fromNamespaceAndPath(MOD_ID, "faction_gift/" + category));
	}

	private static boolean isBloodBottle(ItemStack stack) {
		return BLOOD_BOTTLE_ID.equals(BuiltInRegistries.ITEM.getKey(stack.getItem()));
	}

	/**
	 * Milk is exempt from the food refusal only while the cure service reports the initial
	 * infection as treatable.
	 */
	private static boolean canTreatWithMilk(VillagerEntityMCA villager, ItemStack stack) {
		return stack.is(Items.MILK_BUCKET) && McaVampireCureService.canTreatInitialInfection(villager);
	}

	/**
	 * The message goes to the action bar; the logged item is read again from the main hand.
	 */
	private static void reject(ServerPlayer player, VillagerEntityMCA villager, String messageKey) {
		player.displayClientMessage(Component.translatable(messageKey), true);
		McaVampirismCompat.debugLog("[GIFT] rejected player={} villager={} reason={} item={}",
				player.getUUID(), villager.getUUID(), messageKey, BuiltInRegistries.ITEM.getKey(player.getMainHandItem().getItem()));
	}

	private static TagKey<Item> itemTag(String path) {
		return TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath(MOD_ID, path));
	}

}
