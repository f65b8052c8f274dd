/*
 * Adjusts Vampirism village raids and captures so that MCA villagers are handled by this mod
 * instead of the vanilla villager path. When raid strength is defined, it classifies every MCA
 * villager in the totem area and adds per-type deltas to the event's attack and defence. When a
 * villager is made aggressive, it cancels the vanilla replacement and may turn the MCA villager
 * into a hunter in place. The capture-finish Pre handler strips MCA villagers from the vanilla
 * list and stores their UUIDs in a static map keyed by totem location. The Post handler removes
 * that entry, resolves the villagers again and applies the outcome for the capturing faction, so
 * Pre must run before Post for the same totem.
 */
package com.valdalix.mca_vampirism_compat.service;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.capability.ModCapabilities;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.service.faction.hunter.McaHunterAggressionPolicy;
import com.valdalix.mca_vampirism_compat.util.VampirismEffectCompat;

import de.teamlapen.vampirism.api.entity.factions.IFaction;
import de.teamlapen.vampirism.api.event.VampirismVillageEvent;
import de.teamlapen.vampirism.api.world.ITotem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.relationship.AgeState;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;

/**
 * A static-only holder: every member is static and the private constructor blocks instances, so
 * the pending map below is the only shared state.
 */
public final class McaVillageCaptureIntegrationService {

    /**
     * Compared with String.valueOf(faction.getID()) through factionId, so a faction counts as
     * vampire only when its ID prints exactly as this text.
     */
    private static final String VAMPIRE_FACTION_ID = "vampirism:vampire";
    private static final String HUNTER_FACTION_ID = "vampirism:hunter";
    // MCA villagers taken out of the vanilla capture list in the Pre phase, keyed by totem, so Post can still find them
    private static final Map<String, List<UUID>> PENDING_MCA_CAPTURE_VILLAGERS = new LinkedHashMap<>();

    private McaVillageCaptureIntegrationService() {
    }

    /**
     * Only writes a debug line with both faction IDs; it changes nothing on the event.
     */
    public static void onInitiateCapture(VampirismVillageEvent.InitiateCapture event) {
        if (!McaVampirismCompatConfig.enableMcaVillageCaptureIntegration()) {
            return;
        }

        McaVampirismCompat.debugLog(
                "[VILLAGE-CAPTURE] event InitiateCapture faction={} controlling={}",
                factionId(event.getCapturingFaction()),
                factionId(event.getControllingFaction()));
    }

    /**
     * Adds MCA-specific deltas on top of the strengths Vampirism has already put on the event,
     * instead of replacing them.
     */
    public static void onDefineRaidStrength(VampirismVillageEvent.DefineRaidStrength event) {
        if (!McaVampirismCompatConfig.enableMcaVillageCaptureIntegration()) {
            return;
        }

        StrengthBreakdown breakdown = calculateStrengthBreakdown(event.getTotem());
        // When no MCA villager moved either total, the event is left untouched and nothing is
        // logged.
        if (breakdown.attack == 0.0F && breakdown.defense == 0.0F) {
            return;
        }

        // Each total is clamped at zero because a delta can be negative; for example, a defence of
        // 2.0 with a delta of -3.5 becomes 0.0, not -1.5.
        event.setAttackStrength(Math.max(0.0F, event.getAttackStrength() + breakdown.attack));
        event.setDefendStrength(Math.max(0.0F, event.getDefendStrength() + breakdown.defense));

        McaVampirismCompat.debugLog(
                "[VILLAGE-CAPTURE] strength total mcaHuman={} mcaHunter={} mcaVampire={} mcaWerewolf={} mcaInfected={} mcaCuring={} mcaChild={} attackDelta={} defenseDelta={} attackTotal={} defenseTotal={}",
                breakdown.human,
                breakdown.hunter,
                breakdown.vampire,
                breakdown.werewolf,
                breakdown.infected,
                breakdown.curing,
                breakdown.child,
                breakdown.attack,
                breakdown.defense,
                event.getAttackStrength(),
                event.getDefendStrength());
    }

    /**
     * Returns true when this handler took over the event and false when vanilla handling should go
     * on; that is, when integration is off, the villager is not an MCA villager, or the code runs
     * on the client side.
     */
    public static boolean onMakeAggressive(VampirismVillageEvent.MakeAggressive event) {
        if (!McaVampirismCompatConfig.enableMcaVillageCaptureIntegration()
                || !(event.getOldVillager() instanceof VillagerEntityMCA villager)
                || villager.level().isClientSide) {
            return false;
        }

        // The event is cancelled before the hunter decision, so an MCA villager is never swapped
        // for a vanilla replacement, even when it stays a plain villager.
        event.setCanceled(true);

        McaHunterAggressionPolicy.CaptureContext context = makeAggressiveContext(event.getTotem());
        boolean appliedHunter = false;
        // Hunter state is applied only when all of these hold: the villager is not a vampire; it
        // is not a werewolf, or werewolves are allowed to become hunters; the aggression policy
        // allows it in this capture context; and the config allows make-aggressive to create MCA
        // hunters.
        if (!McaVampireStateService.isVampire(villager)
                && (!McaWerewolfStateService.isWerewolf(villager)
                        || !McaVampirismCompatConfig.hunterVillageDoesNotConvertWerewolvesToHunters())
                && McaHunterAggressionPolicy.canApplyMakeAggressiveAsHunter(villager, context)
                && McaVampirismCompatConfig.makeAggressiveOnlyCreatesMcaHuntersInHunterVillages()) {
            McaVillageFactionControlService.applyHunterVillageState(
                    villager,
                    McaHunterAggressionPolicy.HunterSource.MAKE_AGGRESSIVE);
            // Combat goals are registered right after the state change so that the new hunter can
            // fight.
            McaSpecialVillagerCombatService.registerGoalsIfNeeded(villager);
            appliedHunter = true;
        }

        McaVampirismCompat.debugLog(
                "[VILLAGE-CAPTURE] makeAggressive blocked replacement villager={} context={} appliedHunter={}",
                villager.getUUID(),
                context,
                appliedHunter);
        return true;
    }

    public static void onCaptureFinishPre(VampirismVillageEvent.VillagerCaptureFinish.Pre event) {
        if (!McaVampirismCompatConfig.enableMcaVillageCaptureIntegration()) {
            return;
        }

        // The MCA villagers are copied out before the removal below, so this list still holds them
        // after the vanilla list drops them.
        List<VillagerEntityMCA> mcaVillagers = collectMcaVillagers(event.getVillager());
        if (mcaVillagers.isEmpty()) {
            return;
        }
        // Removing them keeps Vampirism's own capture logic from converting MCA villagers; Post
        // then has to find them again through the pending map.
        boolean removedFromVanillaList = removeMcaVillagersFromVanillaList(event.getVillager());
        // Nothing is stored when the removal failed or removed nothing, so Post then relies only
        // on its own event list.
        rememberPreRemovedVillagers(
                event.getTotem(),
                event.getCapturingFaction(),
                event.getControllingFaction(),
                mcaVillagers,
                removedFromVanillaList);
        if (McaVampirismCompatConfig.mcaVillageCaptureDebugBreakdown()) {
            for (VillagerEntityMCA villager : mcaVillagers) {
                McaVampirismCompat.debugLog(
                        "[VILLAGE-CAPTURE] villager classified phase=PRE villager={} type={} removedFromVanillaList={}",
                        villager.getUUID(),
                        classifyMcaVillagerForCapture(villager),
                        removedFromVanillaList);
            }
        }
        McaVampirismCompat.debugLog(
                "[VILLAGE-CAPTURE] event CaptureFinish.Pre faction={} controlling={} mcaVillagers={} removedFromVanillaList={}",
                factionId(event.getCapturingFaction()),
                factionId(event.getControllingFaction()),
                mcaVillagers.size(),
                removedFromVanillaList);
    }

    /**
     * Gathers the affected MCA villagers, logs them, then applies the result for one faction
     * branch.
     */
    public static void onCaptureFinishPost(VampirismVillageEvent.VillagerCaptureFinish.Post event) {
        if (!McaVampirismCompatConfig.enableMcaVillageCaptureIntegration()) {
            // Even with integration off, the faction-control service still gets the vanilla
            // villager list, so village control stays in sync.
            McaVillageFactionControlService.syncVillagersFromCaptureFinish(event.getTotem(), event.getVillager());
            return;
        }

        List<VillagerEntityMCA> mcaVillagers = collectCaptureFinishPostVillagers(
                event.getTotem(),
                event.getCapturingFaction(),
                event.getControllingFaction(),
                event.getVillager());
        if (mcaVillagers.isEmpty()) {
            return;
        }
        if (McaVampirismCompatConfig.mcaVillageCaptureDebugBreakdown()) {
            for (VillagerEntityMCA villager : mcaVillagers) {
                McaVampirismCompat.debugLog(
                        "[VILLAGE-CAPTURE] villager classified phase=POST villager={} type={}",
                        villager.getUUID(),
                        classifyMcaVillagerForCapture(villager));
            }
        }
        McaVampirismCompat.debugLog(
                "[VILLAGE-CAPTURE] event CaptureFinish.Post faction={} controlling={} forced={} mcaVillagers={}",
                factionId(event.getCapturingFaction()),
                factionId(event.getControllingFaction()),
                event.isForced(),
                mcaVillagers.size());

        // The branches are checked in order: a vampire capture, then a hunter capture, then the
        // loss of a hunter-controlled village to another faction, and otherwise a neutral resync.
        if (isVampireFaction(event.getCapturingFaction())) {
            applyVampireCaptureResult(event.getTotem(), mcaVillagers);
        } else if (isHunterFaction(event.getCapturingFaction())) {
            applyHunterCaptureResult(mcaVillagers);
        } else if (isHunterFaction(event.getControllingFaction())) {
            removeHunterVillageState(mcaVillagers);
        } else {
            syncNeutralCaptureResult(mcaVillagers);
        }
    }

    /**
     * Both attack and defence start at 0.0; each villager adds at most one delta to one of them,
     * chosen by its capture type.
     */
    private static StrengthBreakdown calculateStrengthBreakdown(ITotem totem) {
        StrengthBreakdown breakdown = new StrengthBreakdown();
        // A null totem gives a null faction, so neither faction check matches and both vampires
        // and hunters fall through to the defence-delta path.
        IFaction<?> capturingFaction = totem == null ? null : totem.getCapturingFaction();

        // Passing null for the event list makes this scan only the live entities inside the totem
        // area.
        for (VillagerEntityMCA villager : collectMcaVillagers(totem, null)) {
            CaptureType type = classifyMcaVillagerForCapture(villager);
            switch (type) {
                case MCA_VAMPIRE -> {
                    breakdown.vampire++;
                    addContextualDeltaContribution(
                            breakdown,
                            villager,
                            type,
                            isVampireFaction(capturingFaction),
                            McaVampirismCompatConfig.mcaVampireVillagerVampireStrength());
                }
                case MCA_HUNTER -> {
                    breakdown.hunter++;
                    addContextualDeltaContribution(
                            breakdown,
                            villager,
                            type,
                            isHunterFaction(capturingFaction),
                            McaVampirismCompatConfig.mcaHunterVillagerDefenseStrength());
                }
                case MCA_WEREWOLF -> {
                    breakdown.werewolf++;
                    // Werewolves and plain humans are counted for the log but add nothing to
                    // either total.
                    logContribution(villager, type, 0.0D);
                }
                case MCA_INFECTED -> {
                    breakdown.infected++;
                    addDefenseDeltaContribution(
                            breakdown,
                            villager,
                            type,
                            McaVampirismCompatConfig.mcaInfectedVillagerDefenseStrength());
                }
                case MCA_HUMAN -> {
                    breakdown.human++;
                    logContribution(villager, type, 0.0D);
                }
                case MCA_CURING -> {
                    breakdown.curing++;
                    addDefenseDeltaContribution(
                            breakdown,
                            villager,
                            type,
                            McaVampirismCompatConfig.mcaCuringVillagerDefenseStrength());
                }
                case MCA_CHILD -> {
                    breakdown.child++;
                    addDefenseDeltaContribution(
                            breakdown,
                            villager,
                            type,
                            McaVampirismCompatConfig.mcaChildVillagerDefenseStrength());
                }
            }
        }
        return breakdown;
    }

    /**
     * The checks run in priority order and the first match wins. A curing villager counts as
     * MCA_CURING whatever its age, and any non-adult counts as MCA_CHILD even when it is a vampire
     * or a hunter. A villager is MCA_HUMAN only when every earlier check fails.
     */
    public static CaptureType classifyMcaVillagerForCapture(VillagerEntityMCA villager) {
        if (McaSpecialVillagerClassifier.isCuring(villager)) {
            return CaptureType.MCA_CURING;
        }
        if (villager.getAgeState() != AgeState.ADULT) {
            return CaptureType.MCA_CHILD;
        }
        if (McaVampireStateService.isVampire(villager)) {
            return CaptureType.MCA_VAMPIRE;
        }
        if (McaHunterAlignmentService.isMcaHunterVillager(villager)) {
            return CaptureType.MCA_HUNTER;
        }
        if (McaWerewolfStateService.isWerewolf(villager)) {
            return CaptureType.MCA_WEREWOLF;
        }
        if (isInfected(villager)) {
            return CaptureType.MCA_INFECTED;
        }
        return CaptureType.MCA_HUMAN;
    }

    private static void applyVampireCaptureResult(ITotem totem, List<VillagerEntityMCA> villagers) {
        // Read once before the loop from the totem's controlling faction at Post time; when it is
        // the hunter faction, every villager in the list loses hunter-village state.
        boolean hunterVillageLost = isHunterFaction(totem == null ? null : totem.getControllingFaction());
        for (VillagerEntityMCA villager : villagers) {
            CaptureType type = classifyMcaVillagerForCapture(villager);
            // Villagers that are already infected get a shorter existing sanguinare instead of a
            // second infection roll; the other types go through the infection gate.
            if (type == CaptureType.MCA_INFECTED) {
                accelerateExistingSanguinare(villager);
            } else if (shouldVampireCaptureTryInfect(villager, type)) {
                rollAndApplyVampireCaptureInfection(villager);
            } else if (type == CaptureType.MCA_HUNTER) {
                McaVampirismCompat.debugLog(
                        "[VILLAGE-CAPTURE] hunter resisted vampire capture infection villager={}",
                        villager.getUUID());
            } else if (type == CaptureType.MCA_WEREWOLF) {
                McaVampirismCompat.debugLog(
                        "[VILLAGE-CAPTURE] werewolf resisted vampire capture infection villager={}",
                        villager.getUUID());
            }
            if (hunterVillageLost) {
                McaVillageFactionControlService.removeHunterVillageState(villager);
            }
            logResult(villager, "VAMPIRE_CAPTURE", type);
        }
        McaVampirismCompat.debugLog(
                "[VILLAGE-CAPTURE] vampire village control does not grant vampire trait automatically");
    }

    /**
     * The type is fixed before any change, so an infected villager cured here is still treated as
     * MCA_INFECTED when the hunter-trait check below runs.
     */
    private static void applyHunterCaptureResult(List<VillagerEntityMCA> villagers) {
        for (VillagerEntityMCA villager : villagers) {
            CaptureType type = classifyMcaVillagerForCapture(villager);
            if (type == CaptureType.MCA_INFECTED
                    && McaVampirismCompatConfig.hunterVillageCaptureCuresMcaSanguinare()) {
                clearSanguinare(villager, "HUNTER_CAPTURE");
                McaVampirismCompat.debugLog(
                        "[VILLAGE-CAPTURE] hunter capture cured sanguinare villager={}",
                        villager.getUUID());
            }
            // Vampires are either fully cured, given a cure in progress, or left alone, in that
            // order of config priority. The continue stops them from also getting hunter state in
            // the same pass.
            if (type == CaptureType.MCA_VAMPIRE) {
                if (McaVampirismCompatConfig.hunterVillageCaptureCuresMcaVampires()) {
                    McaVampireCureService.completeCure(villager);
                } else if (McaVampirismCompatConfig.hunterVillageCaptureStartsCureForMcaVampires()) {
                    McaVampireCureService.startVillageCaptureCure(villager);
                } else {
                    McaVampirismCompat.debugLog(
                            "[VILLAGE-CAPTURE] hunter capture left MCA vampire unchanged villager={} reason=CONFIG",
                            villager.getUUID());
                }
                logResult(villager, "HUNTER_CAPTURE", type);
                continue;
            }
            // Children and curing villagers never get the hunter trait here, and werewolves are
            // excluded when the werewolf-conversion guard is on.
            if (McaVampirismCompatConfig.hunterVillageCaptureGrantsHunterTrait()
                    && type != CaptureType.MCA_CHILD
                    && type != CaptureType.MCA_CURING
                    && (type != CaptureType.MCA_WEREWOLF
                            || !McaVampirismCompatConfig.hunterVillageDoesNotConvertWerewolvesToHunters())) {
                // Vampire state is checked live rather than through the fixed type, since the
                // villager's state may have changed earlier in this pass.
                if (!McaVampireStateService.isVampire(villager)) {
                    McaVillageFactionControlService.applyHunterVillageState(
                            villager,
                            McaHunterAggressionPolicy.HunterSource.HUNTER_CAPTURE_FINISHED);
                    McaSpecialVillagerCombatService.registerGoalsIfNeeded(villager);
                    McaVampirismCompat.debugLog(
                            "[VILLAGE-CAPTURE] hunter capture applied hunter state villager={}",
                            villager.getUUID());
                }
            }
            logResult(villager, "HUNTER_CAPTURE", type);
        }
    }

    private static void removeHunterVillageState(List<VillagerEntityMCA> villagers) {
        for (VillagerEntityMCA villager : villagers) {
            McaVillageFactionControlService.removeHunterVillageState(villager);
        }
    }

    /**
     * Lets the faction-control service settle the hunter trait from who controls the village now,
     * then logs the type before and after.
     */
    private static void syncNeutralCaptureResult(List<VillagerEntityMCA> villagers) {
        for (VillagerEntityMCA villager : villagers) {
            McaVillageFactionControlService.syncHunterTraitFromVillageControl(villager);
            logResult(villager, "NEUTRAL_CAPTURE", classifyMcaVillagerForCapture(villager));
        }
    }

    /**
     * The checks run in order and each can veto: the master toggle, protection for vampires and
     * curing villagers, children, hunters, and werewolf resistance. Even with no veto, only the
     * human, child and hunter types can return true.
     */
    private static boolean shouldVampireCaptureTryInfect(VillagerEntityMCA villager, CaptureType type) {
        if (!McaVampirismCompatConfig.vampireVillageCaptureInfectsMcaVillagers()) {
            return false;
        }
        if (McaVampirismCompatConfig.vampireVillageCaptureDoesNotInstantlyConvertMcaVillagers()
                && (type == CaptureType.MCA_VAMPIRE || type == CaptureType.MCA_CURING)) {
            return false;
        }
        if (type == CaptureType.MCA_CHILD
                && !McaVampirismCompatConfig.vampireVillageCaptureInfectsChildren()) {
            return false;
        }
        if (type == CaptureType.MCA_HUNTER
                && !McaVampirismCompatConfig.vampireVillageCaptureCanInfectHunterVillagers()) {
            return false;
        }
        if (type == CaptureType.MCA_WEREWOLF
                && McaVampirismCompatConfig.werewolfVillagersResistVampireCaptureInfection()) {
            return false;
        }
        return type == CaptureType.MCA_HUMAN
                || type == CaptureType.MCA_CHILD
                || type == CaptureType.MCA_HUNTER;
    }

    /**
     * A villager already marked infected, by the effect or by the capability flag, is skipped, so
     * one capture never stacks a second infection.
     */
    private static void rollAndApplyVampireCaptureInfection(VillagerEntityMCA villager) {
        if (isInfected(villager)) {
            McaVampirismCompat.debugLog(
                    "[VILLAGE-CAPTURE] sanguinare skipped villager={} reason=ALREADY_INFECTED",
                    villager.getUUID());
            return;
        }

        double chance = McaVampirismCompatConfig.vampireVillageCaptureInfectionChance();
        double roll = villager.getRandom().nextDouble();
        McaVampirismCompat.debugLog(
                "[VILLAGE-CAPTURE] vampire capture infection roll villager={} roll={} chance={}",
                villager.getUUID(),
                roll,
                chance);
        // nextDouble gives a value in the range from 0 up to but not including 1, and infection
        // goes ahead when roll <= chance. With a chance of 0.25, a roll of 0.30 skips and a roll
        // of 0.10 infects; a chance of 1.0 or more always infects.
        if (roll > chance) {
            return;
        }

        boolean applied = McaVampireInfectionService.tryApplyConfiguredSanguinare(
                null,
                villager,
                McaVampireInfectionService.InfectionSourceType.VILLAGE_CAPTURE,
                true);
        // The duration is logged only when the infection service reports that it actually applied
        // the effect.
        if (applied) {
            McaVampirismCompat.debugLog(
                    "[VILLAGE-CAPTURE] sanguinare applied reason=VAMPIRE_CAPTURE duration={}",
                    McaVampireInfectionService.getConfiguredSanguinareDuration(
                            McaVampireInfectionService.InfectionSourceType.VILLAGE_CAPTURE));
        }
    }

    /**
     * Only ever shortens the current sanguinare, keeping its amplifier and display flags, so that
     * conversion comes sooner.
     */
    private static void accelerateExistingSanguinare(VillagerEntityMCA villager) {
        if (!McaVampirismCompatConfig.vampireVillageCaptureAcceleratesExistingSanguinare()) {
            return;
        }

        MobEffectInstance current = villager.getEffect(VampirismEffectCompat.sanguinare());
        if (current == null) {
            return;
        }

        int currentDuration = current.getDuration();
        // The new duration is the floor of the old duration times the multiplier, but never below
        // 20 ticks. For example, 2400 ticks at 0.5 gives 1200; 30 ticks at 0.5 gives 15, which is
        // raised to 20.
        int newDuration = Math.max(
                20,
                (int) Math.floor(currentDuration
                        * McaVampirismCompatConfig.vampireVillageCaptureAccelerationMultiplier()));
        // A multiplier of 1 or more, or a duration already at 20, gives no shorter value, so the
        // effect is left as it is.
        if (newDuration >= currentDuration) {
            return;
        }

        // The old instance is removed first because vanilla addEffect keeps an existing instance
        // whose duration is longer than the new one's, so the shorter effect would not replace it.
        villager.removeEffect(VampirismEffectCompat.sanguinare());
        villager.addEffect(new MobEffectInstance(
                VampirismEffectCompat.sanguinare(),
                newDuration,
                current.getAmplifier(),
                current.isAmbient(),
                current.isVisible(),
                current.showIcon()));
        McaVampirismCompat.debugLog(
                "[VILLAGE-CAPTURE] sanguinare accelerated villager={} oldDuration={} newDuration={}",
                villager.getUUID(),
                currentDuration,
                newDuration);
    }

    /**
     * Clears both the potion effect and the capability's pending infection, so isInfected turns
     * false afterwards; removed is false when no effect was present.
     */
    private static void clearSanguinare(VillagerEntityMCA villager, String reason) {
        boolean removed = villager.removeEffect(VampirismEffectCompat.sanguinare());
        ModCapabilities.get(villager).ifPresent(state -> state.clearPendingInfection());
        McaVampirismCompat.debugLog(
                "[VILLAGE-CAPTURE] sanguinare cleared villager={} removed={} reason={}",
                villager.getUUID(),
                removed,
                reason);
    }

    /**
     * True if the villager has the sanguinare effect or if the capability reports an infection; a
     * villager without the capability counts only on the effect.
     */
    private static boolean isInfected(VillagerEntityMCA villager) {
        return villager.hasEffect(VampirismEffectCompat.sanguinare())
                || ModCapabilities.get(villager).map(state -> state.isInfected()).orElse(false);
    }

    /**
     * Used for vampires and hunters. When the capturing faction matches the type, the configured
     * strength, floored at zero, adds to attack. Otherwise the type's strength minus the human
     * baseline goes to defence. For example, hunter strength 3.0 with human 1.0 adds +2.0 to
     * defence.
     */
    private static void addContextualDeltaContribution(
            StrengthBreakdown breakdown,
            VillagerEntityMCA villager,
            CaptureType type,
            boolean supportsAttack,
            double configuredStrength) {
        if (supportsAttack) {
            breakdown.attack += (float) Math.max(0.0D, configuredStrength);
            logContribution(villager, type, Math.max(0.0D, configuredStrength));
            return;
        }

        // This value can be negative: a vampire strength of 0.5 against a human baseline of 1.0
        // takes 0.5 from defence.
        double delta = configuredStrength - McaVampirismCompatConfig.mcaHumanVillagerDefenseStrength();
        breakdown.defense += (float) delta;
        logContribution(villager, type, delta);
    }

    private static void addDefenseDeltaContribution(
            StrengthBreakdown breakdown,
            VillagerEntityMCA villager,
            CaptureType type,
            double configuredStrength) {
        // The human baseline is subtracted, so a type set equal to the human strength contributes
        // 0. For example, child strength 0.25 with human 1.0 adds -0.75 to defence.
        double delta = configuredStrength - McaVampirismCompatConfig.mcaHumanVillagerDefenseStrength();
        breakdown.defense += (float) delta;
        logContribution(villager, type, delta);
    }

    /**
     * Each per-villager line is written only when the breakdown debug option is on, so normal
     * raids do not write one line per villager.
     */
    private static void logContribution(VillagerEntityMCA villager, CaptureType type, double amount) {
        if (!McaVampirismCompatConfig.mcaVillageCaptureDebugBreakdown()) {
            return;
        }
        McaVampirismCompat.debugLog(
                "[VILLAGE-CAPTURE] strength contribution villager={} type={} delta={} baseSkipped=true",
                villager.getUUID(),
                type,
                amount);
    }

    private static boolean removeMcaVillagersFromVanillaList(List<Villager> villagers) {
        try {
            // removeIf returns true only if at least one element was removed.
            return villagers.removeIf(villager -> villager instanceof VillagerEntityMCA);
        } catch (UnsupportedOperationException exception) {
            McaVampirismCompat.debugLog(
                    "[VILLAGE-CAPTURE] failed to remove MCA villagers from vanilla capture list error={}",
                    exception.toString());
            return false;
        }
    }

    /**
     * A null list gives an empty result; the order of the input list is kept.
     */
    private static List<VillagerEntityMCA> collectMcaVillagers(List<Villager> villagers) {
        List<VillagerEntityMCA> result = new ArrayList<>();
        if (villagers == null) {
            return result;
        }
        for (Villager villager : villagers) {
            if (villager instanceof VillagerEntityMCA mcaVillager) {
                result.add(mcaVillager);
            }
        }
        return result;
    }

    /**
     * Stores only UUIDs, not entity references; Post looks them up again in the level.
     */
    private static void rememberPreRemovedVillagers(
            ITotem totem,
            IFaction<?> capturingFaction,
            IFaction<?> controllingFaction,
            List<VillagerEntityMCA> villagers,
            boolean removedFromVanillaList) {
        if (!removedFromVanillaList || villagers.isEmpty()) {
            return;
        }
        // Once more than 16 totems are waiting, the whole map is cleared before this insert, which
        // keeps it small if Post never arrives; this also drops every other pending entry. A
        // second Pre for the same key overwrites the earlier list.
        if (PENDING_MCA_CAPTURE_VILLAGERS.size() > 16) {
            PENDING_MCA_CAPTURE_VILLAGERS.clear();
        }
        List<UUID> ids = new ArrayList<>();
        for (VillagerEntityMCA villager : villagers) {
            ids.add(villager.getUUID());
        }
        // The two faction arguments are passed on, but captureKey builds the key only from the
        // dimension and the totem position.
        PENDING_MCA_CAPTURE_VILLAGERS.put(captureKey(totem, capturingFaction, controllingFaction), ids);
    }

    private static List<VillagerEntityMCA> collectCaptureFinishPostVillagers(
            ITotem totem,
            IFaction<?> capturingFaction,
            IFaction<?> controllingFaction,
            List<Villager> eventVillagers) {
        // Keying by UUID removes duplicates between the event list and the pending IDs; the
        // LinkedHashMap keeps event-list villagers first.
        Map<UUID, VillagerEntityMCA> villagers = new LinkedHashMap<>();
        for (VillagerEntityMCA villager : collectMcaVillagers(eventVillagers)) {
            villagers.put(villager.getUUID(), villager);
        }

        // The entry is removed whether or not it can be resolved, so each Pre record is used by at
        // most one Post.
        List<UUID> pendingIds = PENDING_MCA_CAPTURE_VILLAGERS.remove(
                captureKey(totem, capturingFaction, controllingFaction));
        if (pendingIds != null && !pendingIds.isEmpty()) {
            Level level = totem == null ? null : totem.getTileWorld();
            if (level instanceof ServerLevel serverLevel) {
                for (UUID id : pendingIds) {
                    // UUIDs whose entity is no longer loaded, or is no longer an MCA villager, are
                    // dropped without notice.
                    if (serverLevel.getEntity(id) instanceof VillagerEntityMCA villager) {
                        villagers.put(villager.getUUID(), villager);
                    }
                }
                return new ArrayList<>(villagers.values());
            }
            return new ArrayList<>(villagers.values());
        }

        return new ArrayList<>(villagers.values());
    }

    /**
     * Joins the given villagers with every MCA villager found inside the totem area; a UUID seen
     * in both is kept once.
     */
    private static List<VillagerEntityMCA> collectMcaVillagers(ITotem totem, List<Villager> eventVillagers) {
        Map<UUID, VillagerEntityMCA> villagers = new LinkedHashMap<>();
        for (VillagerEntityMCA villager : collectMcaVillagers(eventVillagers)) {
            villagers.put(villager.getUUID(), villager);
        }

        Level level = totem == null ? null : totem.getTileWorld();
        AABB area = totemArea(totem);
        if (level instanceof ServerLevel serverLevel && area != null) {
            for (VillagerEntityMCA villager : serverLevel.getEntitiesOfClass(VillagerEntityMCA.class, area)) {
                villagers.put(villager.getUUID(), villager);
            }
        }

        return new ArrayList<>(villagers.values());
    }

    /**
     * Uses the village area when the totem reports one. Otherwise, for a block-entity totem, a
     * single-block box at its position is grown by the configured radius on every side; a radius
     * of 32 gives a 65-block cube. Otherwise null, which disables the area scan.
     */
    private static AABB totemArea(ITotem totem) {
        if (totem == null) {
            return null;
        }
        AABB area = totem.getVillageArea();
        if (area != null) {
            return area;
        }
        if (totem instanceof BlockEntity blockEntity) {
            BlockPos pos = blockEntity.getBlockPos();
            int radius = McaVampirismCompatConfig.mcaVillageCaptureStrengthRadius();
            return new AABB(pos).inflate(radius);
        }
        return null;
    }

    /**
     * The context is HUNTER_VILLAGE only when the totem is currently controlled by the hunter
     * faction; a null totem counts as NON_HUNTER.
     */
    private static McaHunterAggressionPolicy.CaptureContext makeAggressiveContext(ITotem totem) {
        if (totem != null && isHunterFaction(totem.getControllingFaction())) {
            return McaHunterAggressionPolicy.CaptureContext.HUNTER_VILLAGE;
        }
        return McaHunterAggressionPolicy.CaptureContext.NON_HUNTER;
    }

    private static boolean isVampireFaction(IFaction<?> faction) {
        return VAMPIRE_FACTION_ID.equals(factionId(faction));
    }

    private static boolean isHunterFaction(IFaction<?> faction) {
        return HUNTER_FACTION_ID.equals(factionId(faction));
    }

    /**
     * Returns "none" for null and "unknown" when getID throws or its class cannot be linked, so
     * the log and faction checks never throw here.
     */
    private static String factionId(IFaction<?> faction) {
        try {
            return faction == null ? "none" : String.valueOf(faction.getID());
        } catch (RuntimeException | LinkageError ignored) {
            return "unknown";
        }
    }

    private static String captureKey(
            ITotem totem,
            IFaction<?> capturingFaction,
            IFaction<?> controllingFaction) {
        Level level = totem == null ? null : totem.getTileWorld();
        String dimension = level == null ? "unknown" : level.dimension().location().toString();
        // A totem that is not a block entity falls back to BlockPos.ZERO, so all such totems in
        // one dimension share a single key.
        BlockPos pos = totem instanceof BlockEntity blockEntity ? blockEntity.getBlockPos() : BlockPos.ZERO;
        return dimension + "|" + pos.asLong();
    }

    /**
     * The villager is classified again after the change, so the log shows whether the capture
     * actually moved it to another type.
     */
    private static void logResult(VillagerEntityMCA villager, String result, CaptureType beforeType) {
        McaVampirismCompat.debugLog(
                "[VILLAGE-CAPTURE] result applied villager={} result={} beforeType={} afterType={}",
                villager.getUUID(),
                result,
                beforeType,
                classifyMcaVillagerForCapture(villager));
    }

    /**
     * Each villager maps to exactly one value; which one wins when several states apply is set by
     * classifyMcaVillagerForCapture.
     */
    public enum CaptureType {
        MCA_VAMPIRE,
        MCA_HUNTER,
        MCA_WEREWOLF,
        MCA_INFECTED,
        MCA_HUMAN,
        MCA_CURING,
        MCA_CHILD
    }

    /**
     * Counts feed only the debug log; attack and defence hold the summed deltas that
     * onDefineRaidStrength adds to the event.
     */
    private static final class StrengthBreakdown {
        private int human;
        private int hunter;
        private int vampire;
        private int werewolf;
        private int infected;
        private int curing;
        private int child;
        private float attack;
        private float defense;
    }
}
