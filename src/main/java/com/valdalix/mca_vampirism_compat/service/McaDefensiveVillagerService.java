/*
 * Manages a timed defensive state on MCA villagers and the Hunter weapon they carry, keeping it in
 * the per-villager state that ModCapabilities.get returns. enableDefense opens the window,
 * processDefenseTick expires or revalidates it, and clearDefense undoes it, with each step
 * resyncing the Hunter trait, combat goals and weapon. reconcileHunterWeapon picks a Hunter source
 * by priority, saves the item it displaces from the dominant hand and restores that item once no
 * source remains. Hooks around MCA's equipment and eating logic read the same state to keep a
 * persistent weapon in hand, and writes made here run inside HunterWeaponSlotMutationScope.
 */
package com.valdalix.mca_vampirism_compat.service;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.VampiricVillagerState;
import com.valdalix.mca_vampirism_compat.capability.ModCapabilities;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.faction.PlayerFaction;
import com.valdalix.mca_vampirism_compat.mixin.accessor.VillagerEntityMCARecoveryAccessor;
import com.valdalix.mca_vampirism_compat.service.faction.hunter.McaHunterAggressionPolicy;
import com.valdalix.mca_vampirism_compat.trait.McaTraitBridge;
import com.valdalix.mca_vampirism_compat.util.McaHunterTargetUtil;
import com.valdalix.mca_vampirism_compat.util.VampirismUtil;

import java.util.Locale;
import java.util.UUID;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Holds only static methods; the private constructor keeps it from being instantiated.
 */
public final class McaDefensiveVillagerService {
    private static final double DEFENSE_ATTACK_SPEED = 1.05D;

    private McaDefensiveVillagerService() {
    }

    /**
     * Non-MCA villagers are ignored. An MCA vampire is never made defensive and is only recorded
     * as a threat. Any other MCA villager becomes defensive when the policy allows; otherwise only
     * the policy's deny reason is logged.
     */
    public static void enableDefenseFromAggressiveReplacementAttempt(final Villager villager, final String reason) {
        if (!(villager instanceof VillagerEntityMCA)) {
            return;
        }

        final VillagerEntityMCA mcaVillager = (VillagerEntityMCA) villager;
        if (McaVampireStateService.isVampire(mcaVillager)) {
            McaVampirismCompat.debugLog(
                    "[DEFENSE] aggressive replacement blocked for MCA vampire without human defensive mode villager={} reason={}",
                    mcaVillager.getUUID(),
                    reason
            );
            McaVillageVampireThreatService.recordVampireThreat(mcaVillager, mcaVillager, reason);
            return;
        }

        if (canEnterDefensiveMode(mcaVillager)) {
            McaVampirismCompat.debugLog(
                    "[AGGRESSIVE-VILLAGERS] replacement blocked, applying safe defensive mode to original MCA villager villager={} reason={}",
                    mcaVillager.getUUID(),
                    reason
            );
            enableDefense(mcaVillager, reason, null);
            McaVillageVampireThreatService.recordVampireThreat(null, mcaVillager, reason);
        } else {
            McaVampirismCompat.debugLog(
                    "[AGGRESSIVE-VILLAGERS] replacement blocked without defensive state villager={} reason={} deny={}",
                    mcaVillager.getUUID(),
                    reason,
                    McaHunterAggressionPolicy.denyReason(mcaVillager, McaHunterAggressionPolicy.HunterSource.DEFENSIVE_MODE)
            );
        }
    }

    /**
     * There are two gates: the hunter aggression policy must allow temporary defense, and the
     * capability state must not be infected. A villager without the capability passes on the
     * policy alone, because the empty Optional maps to true.
     */
    public static boolean canEnterDefensiveMode(final VillagerEntityMCA villager) {
        if (!McaHunterAggressionPolicy.canEnterDefensiveAggressiveMode(
                villager,
                McaHunterAggressionPolicy.DefensiveReason.TEMPORARY_DEFENSE
        )) {
            return false;
        }

        return ModCapabilities.get(villager)
                .map(state -> !state.isInfected())
                .orElse(true);
    }

    /**
     * Does nothing when canEnterDefensiveMode fails or the capability is absent. Calling it again
     * while already defensive passes the current tick and the full configured duration to
     * enterDefensiveMode once more.
     */
    public static void enableDefense(final VillagerEntityMCA villager, final String reason, final UUID targetUuid) {
        if (!canEnterDefensiveMode(villager)) {
            return;
        }

        ModCapabilities.get(villager).ifPresent(state -> {
            final long gameTime = villager.level().getGameTime();
            // The window starts at the current game time and lasts defensiveModeDurationTicks.
            // targetUuid may be null, which is what the replacement path passes.
            state.enterDefensiveMode(
                    gameTime,
                    McaVampirismCompatConfig.defensiveModeDurationTicks(),
                    reason,
                    targetUuid
            );
            // Order matters here. syncHunterTrait reads isDefensiveMode, so it must follow
            // enterDefensiveMode. reconcileHunterWeapon resolves the DEFENSIVE_MODE source from
            // the same flag. Normalization runs last, on the fully updated state.
            syncHunterTrait(villager);
            registerDefenseGoalsIfNeeded(villager);
            reconcileHunterWeapon(villager);
            McaVampirismCompat.debugLog(
                    "[DEFENSE] defensive mode enabled villager={} until={} reason={} target={}",
                    villager.getUUID(),
                    state.getDefensiveModeUntilTick(),
                    state.getDefensiveReason(),
                    targetUuid
            );
            McaSpecialStateNormalizer.normalize(villager);
        });
    }

    /**
     * Server-side per-tick driver. Expiry is checked on every call. Revalidation and resync run
     * only on ticks that McaRuntimeTickScheduler.isScheduled accepts for this entity id with the
     * value 20.
     */
    public static void processDefenseTick(final VillagerEntityMCA villager) {
        if (villager.level().isClientSide) {
            return;
        }

        ModCapabilities.get(villager).ifPresent(state -> {
            if (!state.isDefensiveMode()) {
                return;
            }

            final long gameTime = villager.level().getGameTime();
            // The test is strictly greater, so the until tick itself is still defended. With until
            // = 5000, tick 5000 keeps the mode and tick 5001 clears it with reason "expired".
            if (gameTime > state.getDefensiveModeUntilTick()) {
                clearDefense(villager, "expired");
                return;
            }

            if (!McaRuntimeTickScheduler.isScheduled(gameTime, villager.getId(), 20)) {
                return;
            }

            // Conditions can change mid-window, for example the villager becomes infected or the
            // policy stops allowing temporary defense. The mode is then cleared with reason
            // "invalid" instead of waiting for expiry.
            if (!canEnterDefensiveMode(villager)) {
                clearDefense(villager, "invalid");
                return;
            }

            syncHunterTrait(villager);
            registerDefenseGoalsIfNeeded(villager);
            reconcileHunterWeapon(villager);
        });
    }

    /**
     * Server-only undo of defensive mode. It also runs when only a saved original hand item
     * remains, so a leftover managed weapon is still handled. The reason only changes the log
     * wording: "expired" logs as expired, and anything else logs as cleared.
     */
    public static void clearDefense(final VillagerEntityMCA villager, final String reason) {
        if (villager.level().isClientSide) {
            return;
        }

        ModCapabilities.get(villager).ifPresent(state -> {
            if (state.isDefensiveMode() || state.isOriginalMainHandItemSaved()) {
                // A villager with a real Hunter source (hunter village applied, village control,
                // or an allowed manual trait) keeps its weapon. Any other villager gets its saved
                // original item back in hand first.
                final boolean preserveRealHunterWeapon = hasRealHunterSource(villager, state);
                if (!preserveRealHunterWeapon) {
                    restoreDefenseWeapon(villager);
                }
                // The mode is cleared before syncHunterTrait, so the sync sees a non-defensive
                // villager and can drop a temporary trait. It is also cleared before
                // reconcileHunterWeapon, so the source resolves to the persistent one rather than
                // DEFENSIVE_MODE.
                state.clearDefensiveMode();
                syncHunterTrait(villager);
                if (preserveRealHunterWeapon) {
                    reconcileHunterWeapon(villager);
                }
                // Drops the current target so attacks started under defensive mode do not
                // continue.
                villager.setTarget(null);
                McaVampirismCompat.debugLog(
                        "[DEFENSE] defensive mode {} villager={}",
                        "expired".equals(reason) ? "expired" : "cleared",
                        villager.getUUID()
                );
            }
        });
    }

    /**
     * Keeps the Hunter trait and alignment in step with defensive mode. The trait is granted only
     * when the config enables it, the villager is defensive, can still enter defensive mode and
     * may become hunter-aligned. Alignment then lasts until the defensive end tick.
     */
    public static void syncHunterTrait(final VillagerEntityMCA villager) {
        if (villager.level().isClientSide) {
            return;
        }

        ModCapabilities.get(villager).ifPresent(state -> {
            final boolean canHaveHunterTrait =
                    McaVampirismCompatConfig.defensiveModeGrantsHunterTrait()
                            && state.isDefensiveMode()
                            && canEnterDefensiveMode(villager)
                            && McaHunterAggressionPolicy.canBecomeHunterAligned(
                            villager,
                            McaHunterAggressionPolicy.HunterSource.DEFENSIVE_MODE
                    );

            if (canHaveHunterTrait) {
                if (!McaTraitBridge.hasHunterTrait(villager)) {
                    McaTraitBridge.addHunterTrait(villager);
                    McaVampirismCompat.debugLog("[DEFENSE] hunter trait added villager={}", villager.getUUID());
                }
                // The applied flag is set even when the trait was already present, and the removal
                // branch below keys off this flag alone.
                state.setHunterTraitApplied(true);
                state.setHunterAligned(McaVampirismCompatConfig.defensiveVillagersAreHunterAligned(), state.getDefensiveModeUntilTick());
                return;
            }

            // Removal happens only for a trait this flag recorded, and only when the config marks
            // it temporary. With a permanent setting, the trait stays after the mode ends.
            if (state.isHunterTraitApplied() && McaVampirismCompatConfig.defensiveVillagersHunterTraitIsTemporary()) {
                if (McaTraitBridge.hasHunterTrait(villager)) {
                    McaTraitBridge.removeHunterTrait(villager);
                    McaVampirismCompat.debugLog("[DEFENSE] hunter trait removed villager={}", villager.getUUID());
                }
                state.setHunterTraitApplied(false);
            }
            // Alignment is cleared only when neither a hunter village nor any Hunter trait still
            // backs it. Long.MIN_VALUE as the until tick leaves no active window.
            if (!state.isHunterVillageApplied() && !McaTraitBridge.hasHunterTrait(villager)) {
                state.setHunterAligned(false, Long.MIN_VALUE);
            }
        });
    }

    /**
     * True only for an MCA villager that is neither vampire nor werewolf, is in defensive mode,
     * and whose policy still allows temporary defense. A missing capability counts as not
     * defensive.
     */
    public static boolean isDefensiveVillager(final Mob mob) {
        if (!(mob instanceof VillagerEntityMCA)) {
            return false;
        }

        final VillagerEntityMCA villager = (VillagerEntityMCA) mob;
        if (McaVampireStateService.isVampire(villager) || McaWerewolfStateService.isWerewolf(villager)) {
            return false;
        }

        return ModCapabilities.get(villager)
                .map(state -> state.isDefensiveMode() && McaHunterAggressionPolicy.canEnterDefensiveAggressiveMode(
                        villager,
                        McaHunterAggressionPolicy.DefensiveReason.TEMPORARY_DEFENSE
                ))
                .orElse(false);
    }

    /**
     * An MCA villager defender is judged entirely by McaHunterTargetUtil.isValidHunterTarget, so
     * the config checks below are not consulted for it.
     */
    public static boolean isValidDefensiveTarget(final Mob defender, final LivingEntity target) {
        if (defender instanceof VillagerEntityMCA) {
            return McaHunterTargetUtil.isValidHunterTarget((VillagerEntityMCA) defender, target);
        }

        if (!isDefensiveVillager(defender) || target == null || target == defender || !target.isAlive()) {
            return false;
        }

        if (McaVampirismCompatConfig.defensiveVillagersAttackOnlyIfThreatNearby()
                && !hasRecentThreat((VillagerEntityMCA) defender)) {
            return false;
        }

        if (target instanceof Player) {
            return McaVampirismCompatConfig.defensiveVillagersCanAttackVampirePlayers()
                    && McaVampireFactionService.classifyPlayer((Player) target) == PlayerFaction.VAMPIRE;
        }

        if (target instanceof VillagerEntityMCA) {
            final VillagerEntityMCA mcaTarget = (VillagerEntityMCA) target;
            if (McaVampireStateService.isVampire(mcaTarget)) {
                if (McaVampirismCompatConfig.defensiveVillagersWarnInsteadOfAttackMcaVampires()) {
                    return false;
                }
                return McaVampirismCompatConfig.defensiveVillagersCanAttackMcaVampireVillagers();
            }
        }

        return VampirismUtil.isVampiric(target);
    }

    /**
     * Compares the ticks since the last recorded threat with the configured window, inclusive. At
     * tick 1000 with the last threat at 900 and a window of 200, 100 <= 200 gives true. Without
     * the capability it returns false.
     */
    private static boolean hasRecentThreat(final VillagerEntityMCA villager) {
        final long gameTime = villager.level().getGameTime();
        return ModCapabilities.get(villager)
                .map(state -> gameTime - state.getLastVampireThreatTick() <= McaVampirismCompatConfig.vampireThreatWindowTicks())
                .orElse(false);
    }

    /**
     * Goal registration is delegated only while the state reports defensive goals as not yet
     * added. This method does not set that flag itself.
     */
    private static void registerDefenseGoalsIfNeeded(final VillagerEntityMCA villager) {
        ModCapabilities.get(villager).ifPresent(state -> {
            if (state.areDefensiveGoalsAdded()) {
                return;
            }
            McaSpecialVillagerCombatService.registerGoalsIfNeeded(villager);
        });
    }

    /**
     * Both this entry point and the next simply run the full reconcile, which equips or restores
     * depending on the current source.
     */
    public static void equipDefenseWeaponIfNeeded(final VillagerEntityMCA villager) {
        reconcileHunterWeapon(villager);
    }

    public static void prepareHunterWeaponForMcaEquipmentTask(final VillagerEntityMCA villager) {
        reconcileHunterWeapon(villager);
    }

    /**
     * True when a weapon is currently managed (an original hand item is saved) and its source is
     * persistent, meaning anything but DEFENSIVE_MODE. Such a weapon should survive MCA's
     * equipment task. A null villager or the client side gives false.
     */
    public static boolean shouldPreserveHunterWeaponDuringMcaEquipmentTask(final VillagerEntityMCA villager) {
        if (villager == null || villager.level().isClientSide) {
            return false;
        }

        return ModCapabilities.get(villager)
                .map(state -> state.isOriginalMainHandItemSaved()
                        && isPersistentHunterWeaponSource(resolveWeaponSource(villager, state)))
                .orElse(false);
    }

    /**
     * Hand-based form of the slot check below. The hand is converted to its equipment slot with
     * getSlotForHand, and a null villager or hand never rejects.
     */
    public static boolean shouldRejectPersistentHunterWeaponMutation(
            final VillagerEntityMCA villager,
            final InteractionHand hand,
            final ItemStack replacement
    ) {
        return villager != null
                && hand != null
                && shouldRejectPersistentHunterWeaponSlotMutation(
                        villager,
                        VillagerEntityMCA.getSlotForHand(hand),
                        replacement
                );
    }

    /**
     * Decides whether a write to an equipment slot must be blocked to keep a persistent Hunter
     * weapon. A write passes if it targets a non-MCA entity, runs on the client or inside the
     * authorized mutation scope, or hits a non-dominant slot. It also passes during recovery
     * eating, or when no persistent weapon is preserved.
     */
    public static boolean shouldRejectPersistentHunterWeaponSlotMutation(
            final Mob entity,
            final EquipmentSlot slot,
            final ItemStack replacement
    ) {
        if (!(entity instanceof VillagerEntityMCA villager)
                || slot == null
                || villager.level().isClientSide
                || HunterWeaponSlotMutationScope.isAuthorized()
                || slot != villager.getDominantSlot()
                || isRecoveryFoodUseActive(villager)
                || !shouldPreserveHunterWeaponDuringMcaEquipmentTask(villager)) {
            return false;
        }

        return ModCapabilities.get(villager)
                .map(state -> {
                    final McaHunterAggressionPolicy.HunterSource source = resolveWeaponSource(villager, state);
                    final ItemStack expectedWeapon = source == null
                            ? ItemStack.EMPTY
                            : resolveHunterWeapon(villager, state, source);
                    // Only a different item is rejected, compared by item type. With a stake
                    // expected, putting bread in the dominant slot is rejected, while another
                    // stake with other components is accepted. If no expected weapon can be
                    // resolved, nothing is rejected.
                    return !expectedWeapon.isEmpty()
                            && !isSameWeaponItem(replacement, expectedWeapon);
                })
                .orElse(false);
    }

    /**
     * Reports the dominant slot as reserved while a persistent Hunter weapon is preserved. Other
     * slots, null inputs and the client side return false.
     */
    public static boolean isPersistentHunterWeaponReserved(
            final VillagerEntityMCA villager,
            final EquipmentSlot slot
    ) {
        return villager != null
                && slot != null
                && !villager.level().isClientSide
                && slot == villager.getDominantSlot()
                && shouldPreserveHunterWeaponDuringMcaEquipmentTask(villager);
    }

    /**
     * The native attack reads the main hand; a villager whose managed Hunter weapon sits in its
     * dominant hand attacks with that weapon instead.
     */
    public static boolean shouldUseDominantHunterWeaponForNativeAttack(final VillagerEntityMCA villager) {
        // Compares only the item type in the dominant hand with the weapon the current source
        // would use. Unlike the persistence checks, DEFENSIVE_MODE counts here too.
        if (villager == null || villager.level().isClientSide) {
            return false;
        }

        return ModCapabilities.get(villager)
                .map(state -> {
                    final McaHunterAggressionPolicy.HunterSource source = resolveWeaponSource(villager, state);
                    return source != null && isSameWeaponItem(
                            villager.getItemInHand(villager.getDominantHand()),
                            resolveHunterWeapon(villager, state, source));
                })
                .orElse(false);
    }

    /**
     * Lets a villager with a preserved persistent weapon eat from its inventory without moving
     * food into the weapon hand. The weapon is reconciled first, then slots are scanned from index
     * 0, and the first food passing isSafeMcaRecoveryFood is eaten. At most one item is eaten per
     * call; false means no eligible food or no preserved weapon.
     */
    public static boolean consumeHunterRecoveryFoodWithoutChangingHand(final VillagerEntityMCA villager) {
        if (villager == null
                || villager.level().isClientSide
                || !shouldPreserveHunterWeaponDuringMcaEquipmentTask(villager)) {
            return false;
        }

        reconcileHunterWeapon(villager);
        final SimpleContainer inventory = villager.getInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            final ItemStack stored = inventory.getItem(slot);
            if (!isSafeMcaRecoveryFood(stored)) {
                continue;
            }

            // split(1) removes one item from the stored stack in place, so a stack of 5 bread
            // leaves 4 in the slot and a single-item stack empties it.
            final ItemStack consumed = stored.split(1);
            if (consumed.isEmpty()) {
                continue;
            }

            final FoodProperties properties = consumed.get(DataComponents.FOOD);
            // The stack eat returns, if non-empty, goes back into the inventory. Anything that
            // does not fit is dropped at the villager's position.
            final ItemStack remainder = villager.eat(villager.level(), consumed, properties);
            if (!remainder.isEmpty()) {
                final ItemStack overflow = inventory.addItem(remainder);
                if (!overflow.isEmpty()) {
                    villager.spawnAtLocation(overflow, 0.0F);
                }
            }
            inventory.setChanged();
            McaVampirismCompat.debugLog(
                    "[HUNTER_WEAPON] consumed recovery food without hand swap villager={} slot={} item={}",
                    villager.getUUID(),
                    slot,
                    BuiltInRegistries.ITEM.getKey(consumed.getItem())
            );
            return true;
        }
        return false;
    }

    /**
     * With no source, the saved original item is restored and the stored weapon choice is cleared,
     * so a later source rolls a fresh stake-or-pitchfork choice. Otherwise the source's weapon is
     * equipped if allowed.
     */
    public static void reconcileHunterWeapon(final VillagerEntityMCA villager) {
        if (villager == null || villager.level().isClientSide) {
            return;
        }

        ModCapabilities.get(villager).ifPresent(state -> {
            final McaHunterAggressionPolicy.HunterSource source = resolveWeaponSource(villager, state);
            if (source == null) {
                restoreDefenseWeapon(villager);
                state.clearHunterWeaponSelection();
                return;
            }

            equipHunterWeaponIfAllowed(villager, source);
        });
    }

    /**
     * Acts only when a weapon is already managed, and only re-equips. Unlike
     * reconcileHunterWeapon, it never restores the original item when the source is gone.
     */
    public static void reconcileHunterWeaponAfterMcaEquipmentTask(final VillagerEntityMCA villager) {
        if (villager == null || villager.level().isClientSide) {
            return;
        }

        ModCapabilities.get(villager).ifPresent(state -> {
            if (!state.isOriginalMainHandItemSaved()) {
                return;
            }

            final McaHunterAggressionPolicy.HunterSource source = resolveWeaponSource(villager, state);
            if (source != null) {
                equipHunterWeaponIfAllowed(villager, source);
            }
        });
    }

    /**
     * Picks the Hunter source in fixed priority. Vampires and werewolves get none; then come a
     * finished hunter capture, village control, a manual trait the policy allows, and last an
     * allowed defensive mode. Null means no weapon should be managed.
     */
    private static McaHunterAggressionPolicy.HunterSource resolveWeaponSource(
            final VillagerEntityMCA villager,
            final VampiricVillagerState state
    ) {
        if (McaVampireStateService.isVampire(villager) || McaWerewolfStateService.isWerewolf(villager)) {
            return null;
        }
        if (state.isHunterVillageApplied()) {
            return McaHunterAggressionPolicy.HunterSource.HUNTER_CAPTURE_FINISHED;
        }
        if (McaVillageFactionControlService.shouldVillagerBeHunterByVillageControl(villager)) {
            return McaHunterAggressionPolicy.HunterSource.HUNTER_VILLAGE;
        }
        if (McaTraitBridge.hasHunterTrait(villager) && McaHunterAggressionPolicy.isManualHunterAllowed(villager)) {
            return McaHunterAggressionPolicy.HunterSource.MANUAL_TRAIT;
        }
        if (state.isDefensiveMode() && McaHunterAggressionPolicy.canEnterDefensiveAggressiveMode(
                villager,
                McaHunterAggressionPolicy.DefensiveReason.TEMPORARY_DEFENSE
        )) {
            return McaHunterAggressionPolicy.HunterSource.DEFENSIVE_MODE;
        }
        return null;
    }

    /**
     * Every non-null source except DEFENSIVE_MODE counts as persistent, so only a
     * temporary-defense weapon yields to MCA's equipment task.
     */
    private static boolean isPersistentHunterWeaponSource(final McaHunterAggressionPolicy.HunterSource source) {
        return source != null && source != McaHunterAggressionPolicy.HunterSource.DEFENSIVE_MODE;
    }

    /**
     * True when the villager is in defensive mode without any real Hunter source.
     */
    public static boolean isTemporaryDefenseOnly(
            final VillagerEntityMCA villager,
            final VampiricVillagerState state
    ) {
        // A null state is never reported as temporary-only.
        return state != null
                && state.isDefensiveMode()
                && !hasRealHunterSource(villager, state);
    }

    /**
     * Same checks as the first three source branches of resolveWeaponSource, but without the
     * vampire and werewolf exclusion.
     */
    private static boolean hasRealHunterSource(
            final VillagerEntityMCA villager,
            final VampiricVillagerState state
    ) {
        return state.isHunterVillageApplied()
                || McaVillageFactionControlService.shouldVillagerBeHunterByVillageControl(villager)
                || (McaTraitBridge.hasHunterTrait(villager) && McaHunterAggressionPolicy.isManualHunterAllowed(villager));
    }

    /**
     * Skipped entirely during recovery eating or when the policy forbids the weapon. The hand is
     * prepared before the weapon is resolved, so the original item is saved even when no weapon
     * item exists. A hand already holding the same item is left untouched, and the equip log is
     * written once until restoreDefenseWeapon resets its flag.
     */
    public static void equipHunterWeaponIfAllowed(final VillagerEntityMCA villager, final McaHunterAggressionPolicy.HunterSource source) {
        if (isRecoveryFoodUseActive(villager) || !McaHunterAggressionPolicy.canEquipHunterWeapon(villager, source)) {
            return;
        }

        ModCapabilities.get(villager).ifPresent(state -> {
            final InteractionHand weaponHand = prepareManagedHunterWeaponHand(villager, state);
            final ItemStack weapon = resolveHunterWeapon(villager, state, source);
            if (weapon.isEmpty()) {
                return;
            }

            final ItemStack current = villager.getItemInHand(weaponHand);
            if (!isSameWeaponItem(current, weapon)) {
                // The displaced hand item is copied to the inventory before the weapon overwrites
                // it, unless it is the saved original or already a Hunter weapon.
                preserveDisplacedHunterHandItem(villager, state, weapon);
                setItemInHandAsHunterWeaponOwner(villager, weaponHand, weapon);
                if (!state.isDefensiveWeaponEquippedLogged()) {
                    state.markDefensiveWeaponEquippedLogged();
                    McaVampirismCompat.debugLog(
                            "[DEFENSE] weapon equipped villager={} item={}",
                            villager.getUUID(),
                            BuiltInRegistries.ITEM.getKey(weapon.getItem())
                    );
                }
            }
        });
    }

    /**
     * Without a saved original this does nothing. Otherwise any foreign item now in the managed
     * hand is moved to the inventory, the original goes back into that hand, and the saved item,
     * hand and log flag are cleared. The expected weapon comes from the stored selection without
     * rolling a new one.
     */
    public static void restoreDefenseWeapon(final VillagerEntityMCA villager) {
        ModCapabilities.get(villager).ifPresent(state -> {
            if (!state.isOriginalMainHandItemSaved()) {
                return;
            }

            final ItemStack expectedHunterWeapon = resolvePersistentHunterWeapon(villager, state);
            preserveDisplacedHunterHandItem(villager, state, expectedHunterWeapon);
            setItemInHandAsHunterWeaponOwner(villager, managedHunterWeaponHand(state), state.getOriginalMainHandItem());
            state.clearOriginalMainHandItem();
            state.clearHunterWeaponHand();
            state.clearDefensiveWeaponEquippedLogged();
            McaVampirismCompat.debugLog("[DEFENSE] weapon restored villager={}", villager.getUUID());
        });
    }

    /**
     * Aligns the managed hand with the villager's dominant hand and returns it. On first use, the
     * dominant hand's item is saved as the original. A saved original with no recorded hand means
     * the weapon sits in the main hand, matching managedHunterWeaponHand's default. For an
     * off-hand-dominant villager, the main hand gets its original back, the off-hand item becomes
     * the new original, and the weapon moves to the off hand.
     */
    private static InteractionHand prepareManagedHunterWeaponHand(
            final VillagerEntityMCA villager,
            final VampiricVillagerState state
    ) {
        final InteractionHand desiredHand = villager.getDominantHand();
        final String savedHand = state.getHunterWeaponHand();
        if (savedHand.isEmpty()) {
            if (state.isOriginalMainHandItemSaved() && desiredHand != InteractionHand.MAIN_HAND) {
                // The weapon is copied before the main hand is overwritten, since setItemInHand
                // replaces the stack in that hand.
                final ItemStack legacyWeapon = villager.getItemInHand(InteractionHand.MAIN_HAND).copy();
                setItemInHandAsHunterWeaponOwner(villager, InteractionHand.MAIN_HAND, state.getOriginalMainHandItem());
                state.clearOriginalMainHandItem();
                state.saveOriginalMainHandItem(villager.getItemInHand(desiredHand));
                if (!legacyWeapon.isEmpty()) {
                    setItemInHandAsHunterWeaponOwner(villager, desiredHand, legacyWeapon);
                }
            } else if (!state.isOriginalMainHandItemSaved()) {
                state.saveOriginalMainHandItem(villager.getItemInHand(desiredHand));
            }
            state.setHunterWeaponHand(serializeHunterWeaponHand(desiredHand));
            return desiredHand;
        }

        // When the dominant hand changes, the old hand gets its original item back. The new hand's
        // current item is then saved as the original before the hand name is updated.
        final InteractionHand previousHand = managedHunterWeaponHand(state);
        if (previousHand != desiredHand) {
            if (state.isOriginalMainHandItemSaved()) {
                setItemInHandAsHunterWeaponOwner(villager, previousHand, state.getOriginalMainHandItem());
                state.clearOriginalMainHandItem();
            }
            state.saveOriginalMainHandItem(villager.getItemInHand(desiredHand));
            state.setHunterWeaponHand(serializeHunterWeaponHand(desiredHand));
        }
        return desiredHand;
    }

    private static InteractionHand managedHunterWeaponHand(
            final VampiricVillagerState state
    ) {
        // Any stored value other than "off_hand", including the empty string, maps to the main
        // hand. Together with serializeHunterWeaponHand, this round-trips both hands.
        return "off_hand".equals(state.getHunterWeaponHand()) ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
    }

    private static String serializeHunterWeaponHand(final InteractionHand hand) {
        return hand == InteractionHand.OFF_HAND ? "off_hand" : "main_hand";
    }

    /**
     * DEFENSIVE_MODE always uses the configured defense weapon. Other sources first honour an
     * explicit override, then a stake-or-pitchfork choice stored in the state. That choice is
     * rolled once from a random double and the configured stake chance, then saved so the villager
     * keeps it.
     */
    private static ItemStack resolveHunterWeapon(
            final VillagerEntityMCA villager,
            final VampiricVillagerState state,
            final McaHunterAggressionPolicy.HunterSource source
    ) {
        if (source == McaHunterAggressionPolicy.HunterSource.DEFENSIVE_MODE) {
            return resolveConfiguredDefenseWeapon();
        }

        final Item explicitOverride = resolveExplicitHunterWeaponOverride();
        if (explicitOverride != Items.AIR) {
            return new ItemStack(explicitOverride);
        }

        HunterWeaponSelection selection = HunterWeaponSelection.fromSerializedName(state.getHunterWeaponSelection());
        if (selection == HunterWeaponSelection.UNASSIGNED) {
            selection = HunterWeaponSelection.roll(
                    villager.getRandom().nextDouble(),
                    McaVampirismCompatConfig.hunterVillagerStakeChance()
            );
            state.setHunterWeaponSelection(selection.serializedName());
        }

        // Each choice lists its preferred item first, then falls back through the other Vampirism
        // weapon and then vanilla iron tools. A game without Vampirism items still gets an iron
        // hoe, and the result is empty only if none of the ids exist.
        final Item weapon = selection == HunterWeaponSelection.STAKE
                ? firstExistingItem(
                        "vampirism:stake",
                        "vampirism:pitchfork",
                        "vampirism_integrations:pitchfork",
                        "minecraft:iron_hoe",
                        "minecraft:iron_axe"
                )
                : firstExistingItem(
                        "vampirism:pitchfork",
                        "vampirism_integrations:pitchfork",
                        "vampirism:stake",
                        "minecraft:iron_hoe",
                        "minecraft:iron_axe"
                );
        return weapon == Items.AIR ? ItemStack.EMPTY : new ItemStack(weapon);
    }

    /**
     * Only an *explicit*, non-default config override may replace the randomly selected Hunter
     * weapon. A blank value or any pitchfork-equivalent value is treated as "no override" so the
     * persisted stake/pitchfork selection is respected.
     */
    private static Item resolveExplicitHunterWeaponOverride() {
        final String configured = McaVampirismCompatConfig.defensiveVillagerWeaponType();
        // For example, "VAMPIRISM:Pitchfork" normalizes to "vampirism:pitchfork" and counts as no
        // override, keeping the rolled choice.
        if (isDefaultHunterWeaponConfiguration(configured)) {
            return Items.AIR;
        }
        return lookupConfiguredItem(configured);
    }

    private static boolean isDefaultHunterWeaponConfiguration(final String configured) {
        if (configured == null || configured.isBlank()) {
            return true;
        }
        // Lowercasing and trimming make the comparison ignore case and surrounding spaces, so
        // null, blank and all three pitchfork spellings count as default.
        final String normalized = configured.toLowerCase(Locale.ROOT).trim();
        return "pitchfork".equals(normalized)
                || "vampirism:pitchfork".equals(normalized)
                || "vampirism_integrations:pitchfork".equals(normalized);
    }

    /**
     * Unlike the Hunter path, the configured value is used directly, pitchfork included. An
     * unknown or blank value falls back to a pitchfork, then an iron hoe, then an iron axe; the
     * stake is not in this fallback list.
     */
    private static ItemStack resolveConfiguredDefenseWeapon() {
        final String configured = McaVampirismCompatConfig.defensiveVillagerWeaponType();
        final Item configuredItem = lookupConfiguredItem(configured);
        if (configuredItem != Items.AIR) {
            return new ItemStack(configuredItem);
        }

        final Item fallback = firstExistingItem(
                "vampirism:pitchfork",
                "vampirism_integrations:pitchfork",
                "minecraft:iron_hoe",
                "minecraft:iron_axe"
        );
        return fallback == Items.AIR ? ItemStack.EMPTY : new ItemStack(fallback);
    }

    /**
     * Null or blank gives air. The value is lowercased and trimmed, a bare "pitchfork" becomes the
     * first existing pitchfork, and any other bare name gets the "minecraft:" namespace, so
     * "Iron_Sword" resolves as "minecraft:iron_sword".
     */
    private static Item lookupConfiguredItem(final String configured) {
        if (configured == null || configured.isBlank()) {
            return Items.AIR;
        }

        String normalized = configured.toLowerCase(Locale.ROOT).trim();
        if (!normalized.contains(":")) {
            if ("pitchfork".equals(normalized)) {
                return firstExistingItem("vampirism:pitchfork", "vampirism_integrations:pitchfork");
            }
            normalized = "minecraft:" + normalized;
        }
        return lookupItem(normalized);
    }

    /**
     * Checks the ids in argument order and returns the first that resolves to a real item, or air
     * when none do.
     */
    private static Item firstExistingItem(final String... ids) {
        for (final String id : ids) {
            final Item item = lookupItem(id);
            if (item != Items.AIR) {
                return item;
            }
        }
        return Items.AIR;
    }

    private static Item lookupItem(final String id) {
        // The item registry returns its default, air, for unknown ids, and a null result is also
        // mapped to air, so callers only need to test against Items.AIR.
        final Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
        return item == null ? Items.AIR : item;
    }

    /**
     * Null and empty stacks are rejected first; eligibility is then decided by MCA's own canEat
     * through the accessor.
     */
    private static boolean isSafeMcaRecoveryFood(final ItemStack stack) {
        return stack != null
                && !stack.isEmpty()
                && VillagerEntityMCARecoveryAccessor.mcaVampirismCompat$canEat(stack);
    }

    /**
     * MCA's recovery eating keeps its food in the weapon hand until it ends; the weapon comes back
     * after.
     */
    private static boolean isRecoveryFoodUseActive(final VillagerEntityMCA villager) {
        // The cast relies on VillagerEntityMCA implementing VillagerEntityMCARecoveryAccessor.
        return ((VillagerEntityMCARecoveryAccessor) villager).mcaVampirismCompat$isRecoveryFoodUseActive();
    }

    /**
     * Compares item type only, ignoring count and components. A null or empty stack on either side
     * never matches, so an absent expected weapon is never treated as the same item.
     */
    private static boolean isSameWeaponItem(final ItemStack stack, final ItemStack expectedWeapon) {
        return stack != null
                && expectedWeapon != null
                && !stack.isEmpty()
                && !expectedWeapon.isEmpty()
                && stack.is(expectedWeapon.getItem());
    }

    private static void setItemInHandAsHunterWeaponOwner(
            final VillagerEntityMCA villager,
            final InteractionHand hand,
            final ItemStack stack
    ) {
        // Every hand write here runs through HunterWeaponSlotMutationScope.run. That is the scope
        // whose isAuthorized check makes shouldRejectPersistentHunterWeaponSlotMutation let the
        // write through.
        HunterWeaponSlotMutationScope.run(() -> villager.setItemInHand(hand, stack));
    }

    /**
     * Keeps an unrelated item from being lost when the managed hand is overwritten. The hand item
     * is left alone if it is empty, identical to the saved original (which will be restored), the
     * expected weapon, or any pitchfork or stake. Otherwise a copy goes into the inventory and
     * whatever does not fit is dropped. The hand itself is not cleared here; the caller overwrites
     * it.
     */
    private static void preserveDisplacedHunterHandItem(
            final VillagerEntityMCA villager,
            final VampiricVillagerState state,
            final ItemStack expectedHunterWeapon
    ) {
        final ItemStack current = villager.getItemInHand(managedHunterWeaponHand(state));
        if (current.isEmpty()
                || ItemStack.isSameItemSameComponents(current, state.getOriginalMainHandItem())
                || isSameWeaponItem(current, expectedHunterWeapon)
                || isLikelyManagedHunterWeapon(current)) {
            return;
        }

        final ItemStack remainder = villager.getInventory().addItem(current.copy());
        if (!remainder.isEmpty()) {
            villager.spawnAtLocation(remainder);
        }
        villager.getInventory().setChanged();
        McaVampirismCompat.debugLog(
                "[HUNTER_WEAPON] migrated displaced-hand item villager={} item={} droppedRemainder={}",
                villager.getUUID(),
                BuiltInRegistries.ITEM.getKey(current.getItem()),
                !remainder.isEmpty()
        );
    }

    /**
     * Makes the same item choice as resolveHunterWeapon for non-defensive sources, but never
     * rolls. With no stored selection it returns an empty stack, so only items recognized by
     * isLikelyManagedHunterWeapon are kept out of the inventory.
     */
    private static ItemStack resolvePersistentHunterWeapon(
            final VillagerEntityMCA villager,
            final VampiricVillagerState state
    ) {
        final Item explicitOverride = resolveExplicitHunterWeaponOverride();
        if (explicitOverride != Items.AIR) {
            return new ItemStack(explicitOverride);
        }

        final HunterWeaponSelection selection = HunterWeaponSelection.fromSerializedName(state.getHunterWeaponSelection());
        if (selection == HunterWeaponSelection.UNASSIGNED) {
            return ItemStack.EMPTY;
        }

        final Item weapon = selection == HunterWeaponSelection.STAKE
                ? firstExistingItem(
                        "vampirism:stake",
                        "vampirism:pitchfork",
                        "vampirism_integrations:pitchfork",
                        "minecraft:iron_hoe",
                        "minecraft:iron_axe"
                )
                : firstExistingItem(
                        "vampirism:pitchfork",
                        "vampirism_integrations:pitchfork",
                        "vampirism:stake",
                        "minecraft:iron_hoe",
                        "minecraft:iron_axe"
                );
        return weapon == Items.AIR ? ItemStack.EMPTY : new ItemStack(weapon);
    }

    /**
     * Matches any pitchfork or stake by item, regardless of the villager's stored selection, so
     * those items are never copied into the inventory when displaced.
     */
    private static boolean isLikelyManagedHunterWeapon(final ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        final Item item = stack.getItem();
        return item == lookupItem("vampirism:pitchfork")
                || item == lookupItem("vampirism_integrations:pitchfork")
                || item == lookupItem("vampirism:stake");
    }

    private static boolean isHunterWeaponMutationAuthorized() {
        return HunterWeaponSlotMutationScope.isAuthorized();
    }

    /**
     * Lets callers run their own hand or slot changes inside the authorized scope, so the
     * persistent-weapon rejection lets them through.
     */
    public static void runWithAuthorizedHunterWeaponMutation(final Runnable action) {
        HunterWeaponSlotMutationScope.run(action);
    }

}
