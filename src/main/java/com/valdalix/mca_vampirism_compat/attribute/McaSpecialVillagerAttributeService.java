/*
 * Keeps a single transient movement-speed multiplier on an MCA villager that matches the type from
 * McaSpecialVillagerClassifier. The modifier is removed when the type does not qualify or the
 * multiplier is exactly 1. The capability state records the type name and multiplier that were
 * applied, so repeated calls can skip rebuilding the modifier. removeMovementSpeedModifier drops
 * the modifier from any living entity and clears the record for MCA villagers.
 */
package com.valdalix.mca_vampirism_compat.attribute;

import com.valdalix.mca_vampirism_compat.VampiricVillagerState;
import com.valdalix.mca_vampirism_compat.capability.ModCapabilities;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.service.McaSpecialVillagerClassifier;
import com.valdalix.mca_vampirism_compat.service.McaSpecialVillagerType;

import java.util.Optional;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Applies centralized reversible movement speed tuning to MCA special villager states. */
public final class McaSpecialVillagerAttributeService {
	/**
	 * One fixed id, so an entity holds at most one modifier from this service.
	 */
	private static final ResourceLocation MOVEMENT_SPEED_ID = ResourceLocation.fromNamespaceAndPath(
			"mca_vamp_compat",
			"special_villager_movement_speed");

	private McaSpecialVillagerAttributeService() {
	}

	public static void applyMovementSpeedForState(VillagerEntityMCA villager) {
		if (villager == null || villager.level().isClientSide) {
			return;
		}
		McaSpecialVillagerType type = McaSpecialVillagerClassifier.classify(villager);
		double multiplier = movementMultiplier(type);
		AttributeInstance speed = villager.getAttribute(Attributes.MOVEMENT_SPEED);
		if (speed == null) {
			return;
		}
		Optional<VampiricVillagerState> state = ModCapabilities.get(villager);
		AttributeModifier current = speed.getModifier(MOVEMENT_SPEED_ID);
		// Non-qualifying types lose the modifier and the record, so nothing is left over when the
		// type changes.
		if (!shouldHaveMovementModifier(type, multiplier)) {
			if (current != null) {
				speed.removeModifier(MOVEMENT_SPEED_ID);
			}
			state.ifPresent(VampiricVillagerState::clearMovementSpeedModifierApplied);
			return;
		}
		// Under ADD_MULTIPLIED_TOTAL, speed is scaled by 1 + amount: a multiplier of 0.9 gives
		// -0.1, so the final speed is 0.9 times the total.
		double amount = multiplier - 1.0D;
		// The modifier already has the right amount, so only the record is refreshed.
		if (current != null && Double.compare(current.amount(), amount) == 0) {
			state.ifPresent(value -> value.markMovementSpeedModifierApplied(type.name(), multiplier));
			return;
		}
		// When the record matches this type and multiplier and a modifier with this id exists, the
		// modifier is left as it is.
		if (state.map(value -> value.isMovementSpeedModifierApplied(type.name(), multiplier)).orElse(false)
				&& current != null) {
			return;
		}
		// Removed first because adding a modifier whose id is already present throws.
		if (current != null) {
			speed.removeModifier(MOVEMENT_SPEED_ID);
		}
		speed.addTransientModifier(new AttributeModifier(
				MOVEMENT_SPEED_ID,
				amount,
				AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
		state.ifPresent(value -> value.markMovementSpeedModifierApplied(type.name(), multiplier));
	}

	public static void removeMovementSpeedModifier(LivingEntity entity) {
		if (entity == null) {
			return;
		}
		AttributeInstance speed = entity.getAttribute(Attributes.MOVEMENT_SPEED);
		if (speed != null) {
			speed.removeModifier(MOVEMENT_SPEED_ID);
		}
		if (entity instanceof VillagerEntityMCA villager) {
			ModCapabilities.get(villager).ifPresent(VampiricVillagerState::clearMovementSpeedModifierApplied);
		}
	}

	/**
	 * Human, infected, child and unknown types never get the modifier. The other types get it only
	 * when the multiplier is not exactly 1.
	 */
	private static boolean shouldHaveMovementModifier(McaSpecialVillagerType type, double multiplier) {
		boolean canUseMovementModifier = switch (type) {
			case VAMPIRE, HUNTER, WEREWOLF, DEFENSIVE, CURING_VAMPIRE, CURING_WEREWOLF -> true;
			case HUMAN_NORMAL, HUMAN_INFECTED, CHILD, UNKNOWN -> false;
		};
		return canUseMovementModifier && Double.compare(multiplier, 1.0D) != 0;
	}

	/**
	 * The configured values are capped: vampire at 1.05, werewolf at 1.08, and hunter and
	 * defensive at 1.0, so hunter and defensive villagers can only be slowed. Curing multipliers
	 * are not capped. A configured vampire value of 1.2 becomes 1.05.
	 */
	private static double movementMultiplier(McaSpecialVillagerType type) {
		return switch (type) {
			case VAMPIRE -> Math.min(McaVampirismCompatConfig.vampireVillagerMovementSpeedMultiplier(), 1.05D);
			case HUNTER -> Math.min(McaVampirismCompatConfig.hunterVillagerMovementSpeedMultiplier(), 1.0D);
			case WEREWOLF -> Math.min(McaVampirismCompatConfig.werewolfVillagerMovementSpeedMultiplier(), 1.08D);
			case DEFENSIVE -> Math.min(McaVampirismCompatConfig.defensiveVillagerMovementSpeedMultiplier(), 1.0D);
			case CURING_VAMPIRE, CURING_WEREWOLF -> McaVampirismCompatConfig.curingVillagerMovementSpeedMultiplier();
			case HUMAN_NORMAL, HUMAN_INFECTED, CHILD, UNKNOWN -> 1.0D;
		};
	}
}
