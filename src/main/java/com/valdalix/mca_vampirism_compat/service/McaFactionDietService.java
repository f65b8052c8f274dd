/*
 * Lets vampire and werewolf villagers recover using faction food. A vampire recovery puts a bottle
 * holding at least 100 blood in the dominant hand, taking one from the inventory if needed, asks
 * the villager's recovery accessor to start an eating use, and records the villager as active.
 * completeVampireRecovery acts only after such a start: it drains 100 blood, heals one point and
 * stops the use, while cancelVampireRecovery only drops the record.
 */
package com.valdalix.mca_vampirism_compat.service;

import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.mixin.accessor.VillagerEntityMCARecoveryAccessor;

import de.teamlapen.vampirism.core.ModDataComponents;
import de.teamlapen.vampirism.items.component.BottleBlood;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Recovery diet rules: vampires spend blood bottles and werewolves eat werewolf raw or cooked food.
 */
public final class McaFactionDietService {
	/**
	 * Blood a bottle must hold to be usable, and the amount one recovery drains.
	 */
	public static final int VAMPIRE_BLOOD_PER_RECOVERY = 100;
	private static final ResourceLocation BLOOD_BOTTLE_ID = ResourceLocation.fromNamespaceAndPath("vampirism", "blood_bottle");
	private static final TagKey<Item> WEREWOLF_RAW_FOOD = TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("werewolves", "raw_food"));
	private static final TagKey<Item> WEREWOLF_COOKED_FOOD = TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("werewolves", "cooked_food"));
	/**
	 * Food values passed to the recovery use: one nutrition and no saturation.
	 */
	private static final FoodProperties VAMPIRE_RECOVERY_PROPERTIES = new FoodProperties.Builder()
			.nutrition(1)
			.saturationModifier(0.0F)
			.build();
	/**
	 * Villagers with a started vampire recovery; weak keys let unloaded villagers be collected,
	 * and access is synchronized.
	 */
	private static final Map<VillagerEntityMCA, Boolean> ACTIVE_VAMPIRE_RECOVERY = Collections.synchronizedMap(new WeakHashMap<>());

	private McaFactionDietService() {
	}

	public static boolean usesVampireRecoveryDiet(VillagerEntityMCA villager) {
		return McaVampirismCompatConfig.enableFactionRecoveryDiet() && McaVampireStateService.isVampire(villager);
	}

	/**
	 * Hunter-aligned villagers are excluded even when werewolf state is reported.
	 */
	public static boolean usesWerewolfRecoveryDiet(VillagerEntityMCA villager) {
		return McaVampirismCompatConfig.enableFactionRecoveryDiet()
				&& !McaHunterAlignmentService.isMcaHunterVillager(villager)
				&& McaWerewolfStateService.isWerewolf(villager);
	}

	public static boolean isWerewolfRecoveryFood(ItemStack stack) {
		return stack.is(WEREWOLF_RAW_FOOD) || stack.is(WEREWOLF_COOKED_FOOD);
	}

	public static boolean hasUsableBlood(ItemStack stack) {
		if (!BLOOD_BOTTLE_ID.equals(BuiltInRegistries.ITEM.getKey(stack.getItem()))) {
			return false;
		}
		// A bottle without blood data counts as holding 0, so it is not usable.
		BottleBlood blood = stack.getOrDefault(ModDataComponents.BOTTLE_BLOOD.get(), new BottleBlood(0));
		return blood.blood() >= VAMPIRE_BLOOD_PER_RECOVERY;
	}

	/**
	 * Returns false on the client, when the diet does not apply, when neither hand nor inventory
	 * has a usable bottle, or when the accessor does not start the use.
	 */
	public static boolean startVampireRecovery(VillagerEntityMCA villager) {
		if (!usesVampireRecoveryDiet(villager) || villager.level().isClientSide) {
			return false;
		}
		InteractionHand hand = villager.getDominantHand();
		ItemStack current = villager.getItemInHand(hand);
		boolean fromInventory = false;
		ItemStack previous = ItemStack.EMPTY;
		if (!hasUsableBlood(current)) {
			SimpleContainer inventory = villager.getInventory();
			int slot = firstUsableBloodSlot(inventory);
			if (slot < 0) {
				return false;
			}
			// Exactly one bottle is taken from the slot; a copy of the old held item and
			// fromInventory are passed to the accessor.
			current = inventory.removeItem(slot, 1);
			previous = villager.getItemInHand(hand).copy();
			villager.setItemInHand(hand, current);
			fromInventory = true;
		}
		boolean started = ((VillagerEntityMCARecoveryAccessor) villager)
				.mcaVampirismCompat$startRecoveryFoodUse(VAMPIRE_RECOVERY_PROPERTIES, fromInventory, previous);
		if (started) {
			ACTIVE_VAMPIRE_RECOVERY.put(villager, Boolean.TRUE);
		}
		return started;
	}

	/**
	 * Removing the record first makes a second call return false with no effect. Blood is drained
	 * and the villager healed only if the held bottle still has enough, e.g. 250 becomes 150; the
	 * item use is stopped either way.
	 */
	public static boolean completeVampireRecovery(VillagerEntityMCA villager) {
		if (ACTIVE_VAMPIRE_RECOVERY.remove(villager) == null) {
			return false;
		}
		InteractionHand hand = villager.getDominantHand();
		ItemStack bottle = villager.getItemInHand(hand);
		if (hasUsableBlood(bottle)) {
			BottleBlood blood = bottle.getOrDefault(ModDataComponents.BOTTLE_BLOOD.get(), new BottleBlood(0));
			bottle.set(ModDataComponents.BOTTLE_BLOOD.get(), new BottleBlood(blood.blood() - VAMPIRE_BLOOD_PER_RECOVERY));
			villager.heal(1.0F);
		}
		villager.stopUsingItem();
		return true;
	}

	public static void cancelVampireRecovery(VillagerEntityMCA villager) {
		ACTIVE_VAMPIRE_RECOVERY.remove(villager);
	}

	/**
	 * Lowest usable slot index, or -1 when there is none.
	 */
	private static int firstUsableBloodSlot(SimpleContainer inventory) {
		for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
			if (hasUsableBlood(inventory.getItem(slot))) {
				return slot;
			}
		}
		return -1;
	}
}
