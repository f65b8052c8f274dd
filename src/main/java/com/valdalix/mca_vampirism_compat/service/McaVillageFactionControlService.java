/*
 * Decides whether an MCA villager stands inside a village whose active totem is controlled by the
 * hunter faction, and keeps the villager's hunter trait, hunter alignment and hunter weapon in
 * line with that answer. Every query goes through findTotemNear and isHunterTotemAtPosition, so a
 * totem counts only when its faction ID is "vampirism:hunter" and the villager's block centre lies
 * in the totem's effective area. syncHunterTraitFromVillageControl picks apply or remove, and the
 * capture and bounds hooks call it for each villager in an area. A capability flag records that
 * the trait came from village control, so removal only takes away a trait this code owns.
 */
package com.valdalix.mca_vampirism_compat.service;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.capability.ModCapabilities;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.service.faction.hunter.McaHunterAggressionPolicy;
import com.valdalix.mca_vampirism_compat.trait.McaTraitBridge;

import de.teamlapen.vampirism.api.entity.factions.IFaction;
import de.teamlapen.vampirism.api.world.ITotem;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.relationship.AgeState;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;

public final class McaVillageFactionControlService {
    /**
     * Compared with String.valueOf of the faction ID, so only an exact match counts.
     */
    private static final String HUNTER_FACTION_ID = "vampirism:hunter";

    private McaVillageFactionControlService() {
    }

    public static boolean isInHunterControlledVillage(ServerLevel level, BlockPos pos) {
        // A failed totem lookup yields an empty Optional and so returns false.
        return findTotemNear(level, pos)
            .filter(totem -> isHunterTotemAtPosition(totem, pos))
            .isPresent();
    }

    public static boolean shouldVillagerBeHunterByVillageControl(VillagerEntityMCA villager) {
        // With this config switch off no villager qualifies, so every villager passed to the sync
        // loses its village state.
        if (!McaVampirismCompatConfig.hunterVillageControlGrantsHunterTrait()) {
            return false;
        }
        // Only adults qualify; a child or any other age state returns false.
        if (villager == null || villager.level().isClientSide || villager.getAgeState() != AgeState.ADULT) {
            return false;
        }
        if (McaVampireStateService.isVampire(villager)) {
            return false;
        }
        // Werewolves are kept out only when the config asks for it; otherwise they may qualify
        // like any other villager.
        if (McaWerewolfStateService.isWerewolf(villager) && McaVampirismCompatConfig.hunterVillageDoesNotConvertWerewolvesToHunters()) {
            return false;
        }
        if (!(villager.level() instanceof ServerLevel level)) {
            return false;
        }
        return isInHunterControlledVillage(level, villager.blockPosition());
    }

    /**
     * A totem that is not a BlockEntity maps to BlockPos.ZERO rather than to an empty result.
     */
    public static Optional<BlockPos> getHunterVillageTotemPos(VillagerEntityMCA villager) {
        if (villager == null || villager.level().isClientSide || !(villager.level() instanceof ServerLevel level)) {
            return Optional.empty();
        }
        return findTotemNear(level, villager.blockPosition())
            .filter(totem -> isHunterTotemAtPosition(totem, villager.blockPosition()))
            .map(McaVillageFactionControlService::totemPos);
    }

    public static void syncHunterTraitFromVillageControl(VillagerEntityMCA villager) {
        if (villager == null || villager.level().isClientSide) {
            return;
        }
        // Both branches tolerate repeats: a second apply finds the trait present and the flag
        // already set, so only alignment and weapon are set again.
        if (shouldVillagerBeHunterByVillageControl(villager)) {
            applyHunterVillageState(villager);
        } else {
            removeHunterVillageState(villager);
        }
    }

    public static void applyHunterVillageState(VillagerEntityMCA villager) {
        applyHunterVillageState(villager, McaHunterAggressionPolicy.HunterSource.HUNTER_VILLAGE);
    }

    /**
     * Vampires are never changed here, and the aggression policy decides from the given source
     * whether the villager may become hunter-aligned; a refusal is logged with its reason.
     */
    public static void applyHunterVillageState(VillagerEntityMCA villager,
                                               McaHunterAggressionPolicy.HunterSource source) {
        if (villager == null || villager.level().isClientSide || McaVampireStateService.isVampire(villager)) {
            return;
        }
        if (McaWerewolfStateService.isWerewolf(villager) && McaVampirismCompatConfig.hunterVillageDoesNotConvertWerewolvesToHunters()) {
            return;
        }
        if (!McaHunterAggressionPolicy.canBecomeHunterAligned(villager, source)) {
            McaVampirismCompat.debugLog("[HUNTER-VILLAGE] state denied villager={} source={} reason={}",
                villager.getUUID(), source, McaHunterAggressionPolicy.denyReason(villager, source));
            return;
        }
        ModCapabilities.get(villager).ifPresent(state -> {
            boolean alreadyHadTrait = McaTraitBridge.hasHunterTrait(villager);
            // The trait is added only when the config grants it and the villager lacks it, and the
            // flag is set so that removal later knows the trait is village-owned.
            if (McaVampirismCompatConfig.hunterVillageControlGrantsHunterTrait() && !alreadyHadTrait) {
                McaTraitBridge.addHunterTrait(villager);
                state.setHunterVillageApplied(true);
                McaVampirismCompat.debugLog("[HUNTER-VILLAGE] hunter trait added villager={} source={}",
                    villager.getUUID(), source);
            } else if (alreadyHadTrait && !state.isHunterVillageApplied()
                && !McaVampirismCompatConfig.hunterVillagerKeepManualHunterTrait()) {
                // A trait the villager already had is adopted as village-owned, and so becomes
                // removable when control is lost, unless the config keeps manual hunter traits.
                state.setHunterVillageApplied(true);
            }
            // Alignment is set even when the config grants no trait; Long.MAX_VALUE is passed as
            // the second argument here, while removal passes Long.MIN_VALUE.
            state.setHunterAligned(true, Long.MAX_VALUE);
            McaDefensiveVillagerService.reconcileHunterWeapon(villager);
            McaVampirismCompat.debugLog("[HUNTER-VILLAGE] state applied villager={} source={}",
                villager.getUUID(), source);
            // Runs last, after the trait, alignment and weapon have reached their final values.
            McaSpecialStateNormalizer.normalize(villager);
        });
    }

    public static void removeHunterVillageState(VillagerEntityMCA villager) {
        if (villager == null || villager.level().isClientSide) {
            return;
        }
        ModCapabilities.get(villager).ifPresent(state -> {
            boolean hadVillageState = state.isHunterVillageApplied();
            // The trait is removed only when this code added or adopted it and the config allows
            // removal, so a kept manual trait survives.
            boolean removeTrait = hadVillageState && McaVampirismCompatConfig.hunterVillagerRemoveTraitWhenVillageControlLost();
            if (removeTrait && McaTraitBridge.hasHunterTrait(villager)) {
                McaTraitBridge.removeHunterTrait(villager);
                McaVampirismCompat.debugLog("[HUNTER-VILLAGE] hunter trait removed villager={} reason=VILLAGE_CONTROL_LOST",
                    villager.getUUID());
            }
            if (hadVillageState) {
                state.setHunterVillageApplied(false);
            }

            // Read again after the possible removal, so alignment and target are cleared only when
            // no hunter trait is left.
            boolean hasHunterTrait = McaTraitBridge.hasHunterTrait(villager);
            if (!hasHunterTrait) {
                state.setHunterAligned(false, Long.MIN_VALUE);
                villager.setTarget(null);
            }

            // With no trait left, a defensive reason naming aggression or replacement clears the
            // defense and returns early, skipping the weapon reconcile below.
            if (!hasHunterTrait && isStaleAggressiveReplacementDefense(state.getDefensiveReason())) {
                McaDefensiveVillagerService.clearDefense(villager, "stale aggressive replacement after hunter village lost");
                McaVampirismCompat.debugLog("[HUNTER-VILLAGE] stale defensive hunter state cleared villager={} reason=NO_HUNTER_TRAIT",
                    villager.getUUID());
                return;
            }

            McaDefensiveVillagerService.reconcileHunterWeapon(villager);
            // This block only logs; the values it reads are not changed here.
            if (!hadVillageState && !hasHunterTrait && (state.isHunterAligned()
                || state.isHunterTraitApplied()
                || state.isOriginalMainHandItemSaved()
                || villager.getTarget() != null)) {
                McaVampirismCompat.debugLog("[HUNTER-VILLAGE] stale hunter alignment normalized villager={} reason=NO_HUNTER_TRAIT",
                    villager.getUUID());
            }
        });
    }

    public static void syncVillagersFromCaptureFinish(ITotem totem, List<Villager> villagers) {
        if (totem == null) {
            return;
        }
        // The given list is synced first, then every MCA villager in the totem's village area, so
        // a villager in both is processed twice and one missing from the list is still reached.
        if (villagers != null) {
            for (Villager villager : villagers) {
                if (villager instanceof VillagerEntityMCA mcaVillager) {
                    syncHunterTraitFromVillageControl(mcaVillager);
                }
            }
        }

        Level level = totem.getTileWorld();
        AABB area = totem.getVillageArea();
        if (level instanceof ServerLevel serverLevel && area != null) {
            for (VillagerEntityMCA villager : serverLevel.getEntitiesOfClass(VillagerEntityMCA.class, area)) {
                syncHunterTraitFromVillageControl(villager);
            }
        }
    }

    public static void syncVillagersForEffectiveBoundsChange(ServerLevel level, AABB previousArea, AABB currentArea) {
        if (level == null) {
            return;
        }
        // The union also covers villagers who have just left the area, so they lose village state
        // along with those newly inside; a null union ends the call.
        AABB affectedArea = McaVillageEffectBounds.union(previousArea, currentArea);
        if (affectedArea == null) {
            return;
        }
        for (VillagerEntityMCA villager : level.getEntitiesOfClass(VillagerEntityMCA.class, affectedArea)) {
            syncHunterTraitFromVillageControl(villager);
        }
    }

    public static boolean isHunterControlledTotem(ITotem totem) {
        return totem != null && isHunterFaction(totem.getControllingFaction());
    }

    private static Optional<ITotem> findTotemNear(ServerLevel level, BlockPos pos) {
        try {
            // RuntimeException and LinkageError are caught, so a failed query is logged and
            // treated as no totem.
            return McaVillageEffectBoundsService.findActiveTotemAt(level, pos).map(totem -> (ITotem) totem);
        } catch (RuntimeException | LinkageError exception) {
            McaVampirismCompat.debugLog("[HUNTER-VILLAGE] failed to query totem pos={} error={}", pos, exception.toString());
            return Optional.empty();
        }
    }

    private static boolean isHunterTotemAtPosition(ITotem totem, BlockPos pos) {
        if (!isHunterControlledTotem(totem)) {
            return false;
        }
        AABB area = McaVillageEffectBoundsService.getEffectiveArea(totem);
        // A null effective area counts as covering the position; otherwise the block centre is
        // tested, e.g. pos (10, 64, -3) checks (10.5, 64.5, -2.5).
        return area == null || area.contains(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
    }

    private static boolean isHunterFaction(IFaction<?> faction) {
        try {
            // A null faction or any exception while reading the ID gives false.
            return faction != null && HUNTER_FACTION_ID.equals(String.valueOf(faction.getID()));
        } catch (RuntimeException | LinkageError ignored) {
            return false;
        }
    }

    private static BlockPos totemPos(ITotem totem) {
        return totem instanceof BlockEntity blockEntity ? blockEntity.getBlockPos() : BlockPos.ZERO;
    }

    private static boolean isStaleAggressiveReplacementDefense(String reason) {
        if (reason == null) {
            return false;
        }
        // Lower-cased with Locale.ROOT so matching ignores case in every locale, e.g.
        // "MakeAggressive" becomes "makeaggressive" and matches.
        String normalized = reason.toLowerCase(Locale.ROOT);
        return normalized.contains("makeaggressive")
            || normalized.contains("aggressive")
            || normalized.contains("replacement");
    }
}
