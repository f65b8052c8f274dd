/*
 * Decides on the server whether Vampirism's replacement of a villager by an aggressive entity
 * should be cancelled, and what an MCA villager becomes instead. Non-MCA villagers are always
 * allowed through. MCA villagers are preserved either all of them or only vampires, depending on
 * config. A preserved non-vampire may become a hunter-village member, stay as it is, or enter
 * defensive mode, following the hunter aggression policy and config. Every decision is written to
 * the debug log.
 */
package com.valdalix.mca_vampirism_compat.service;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.service.faction.hunter.McaHunterAggressionPolicy;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.relationship.Gender;
import net.minecraft.world.entity.npc.Villager;
import net.neoforged.fml.ModList;

public final class McaAggressiveVillagerProtectionService {
    /**
     * This is a plain static flag, so logDetectedMods reports only on its first call.
     */
    private static boolean detectedModsLogged;

    private McaAggressiveVillagerProtectionService() {
    }

    public static void logDetectedMods() {
        if (detectedModsLogged) {
            return;
        }

        detectedModsLogged = true;
        logDetectedMod("vampirism");
        logDetectedMod("vampirism_integrations");
    }

    public static boolean shouldCancelMakeAggressive(final Villager oldVillager) {
        // No type override is passed, so the logged new type is predicted from the villager.
        return shouldCancelReplacement(oldVillager, "VampirismVillageEvent.MakeAggressive", null);
    }

    /**
     * Returns true when the caller should cancel the replacement. source only appears in log
     * messages, and newTypeOverride only replaces the predicted type in the log. Null villagers
     * and client-side calls never cancel.
     */
    public static boolean shouldCancelReplacement(final Villager oldVillager, final String source, final String newTypeOverride) {
        if (oldVillager == null || oldVillager.level().isClientSide) {
            return false;
        }

        boolean isMca = oldVillager instanceof VillagerEntityMCA;
        String originalType = String.valueOf(oldVillager.getType());
        // The predicted type only feeds the debug message; the decision does not depend on it.
        String newType = newTypeOverride != null
                ? newTypeOverride
                : isMca ? predictedAggressiveType((VillagerEntityMCA) oldVillager) : "vampirism:villager_angry";
        McaVampirismCompat.debugLog(
                "[AGGRESSIVE-VILLAGERS] replacement attempt source={} target={} originalType={} newType={}",
                source,
                oldVillager.getUUID(),
                originalType,
                newType
        );

        if (!isMca) {
            McaVampirismCompat.debugLog(
                    "[AGGRESSIVE-VILLAGERS] replacement allowed reason=NOT_MCA_VILLAGER target={}",
                    oldVillager.getUUID()
            );
            return false;
        }

        VillagerEntityMCA mcaVillager = (VillagerEntityMCA) oldVillager;
        // The all-villagers setting is checked before vampire status, so it blocks replacement
        // even when the vampire-only setting is off.
        if (McaVampirismCompatConfig.preventAggressiveVillagerReplacementForAllMcaVillagers()) {
            McaVampirismCompat.debugLog(
                    "[AGGRESSIVE-VILLAGERS] replacement blocked reason=ALL_MCA_PRESERVE_ENTITY target={}",
                    mcaVillager.getUUID()
            );
            handleBlockedMcaReplacement(mcaVillager, source);
            return true;
        }

        // With the all-villagers option off, vampires are preserved only when this option is on;
        // everyone else is replaced.
        boolean isVampire = McaVampireStateService.isVampire(mcaVillager);
        if (isVampire && McaVampirismCompatConfig.preventAggressiveVillagerReplacementForMcaVampires()) {
            McaVampirismCompat.debugLog(
                    "[AGGRESSIVE-VILLAGERS] replacement blocked reason=MCA_VAMPIRE_PRESERVE_ENTITY target={}",
                    mcaVillager.getUUID()
            );
            handleBlockedMcaReplacement(mcaVillager, source);
            return true;
        }

        McaVampirismCompat.debugLog(
                "[AGGRESSIVE-VILLAGERS] replacement allowed reason=NOT_MCA_VAMPIRE target={} isVampire={}",
                mcaVillager.getUUID(),
                isVampire
        );
        return false;
    }

    private static void logDetectedMod(final String modId) {
        // ModList.get() is called without a null check, so this needs the mod loader to be
        // available.
        if (ModList.get().isLoaded(modId)) {
            McaVampirismCompat.debugLog("[AGGRESSIVE-VILLAGERS] mod detected id={}", modId);
        }
    }

    public static String predictedMcaAggressiveType(final VillagerEntityMCA villager) {
        return predictedAggressiveType(villager);
    }

    /**
     * Decides what a preserved villager becomes, in this order: vampires stay unchanged, then
     * hunter-village eligibility, then the hunter-controlled-village config, and finally defensive
     * mode when the policy allows it.
     */
    private static void handleBlockedMcaReplacement(final VillagerEntityMCA villager, final String source) {
        // Vampires keep their state, and no hunter or defensive state is applied to them.
        if (McaVampireStateService.isVampire(villager)) {
            McaVampirismCompat.debugLog(
                    "[AGGRESSIVE-VILLAGERS] replacement blocked without hunter state reason=MCA_VAMPIRE target={}",
                    villager.getUUID()
            );
            return;
        }

        boolean hunterVillage = McaHunterAggressionPolicy.canApplyMakeAggressiveAsHunter(
                villager,
                McaHunterAggressionPolicy.CaptureContext.HUNTER_VILLAGE
        );
        // An eligible villager gets hunter village state marked as coming from MakeAggressive, and
        // then its combat goals are registered.
        if (hunterVillage) {
            McaVillageFactionControlService.applyHunterVillageState(
                    villager,
                    McaHunterAggressionPolicy.HunterSource.MAKE_AGGRESSIVE
            );
            McaSpecialVillagerCombatService.registerGoalsIfNeeded(villager);
            McaVampirismCompat.debugLog(
                    "[AGGRESSIVE-VILLAGERS] replacement blocked, applying hunter village state target={} source={}",
                    villager.getUUID(),
                    source
            );
            return;
        }

        // This is reached only when the villager is not eligible as a hunter-village hunter; with
        // this config on, the defensive fallback is skipped.
        if (McaVampirismCompatConfig.hunterVillagersOnlyFromHunterControlledVillages()) {
            McaVampirismCompat.debugLog(
                    "[AGGRESSIVE-VILLAGERS] replacement blocked without hunter state reason=NOT_HUNTER_CONTROLLED_VILLAGE target={} source={}",
                    villager.getUUID(),
                    source
            );
            return;
        }

        if (McaHunterAggressionPolicy.canEnterDefensiveAggressiveMode(villager, McaHunterAggressionPolicy.DefensiveReason.MAKE_AGGRESSIVE)) {
            McaDefensiveVillagerService.enableDefenseFromAggressiveReplacementAttempt(villager, source);
            return;
        }

        McaVampirismCompat.debugLog(
                "[AGGRESSIVE-VILLAGERS] replacement blocked without defensive state reason=POLICY_DENIED target={} source={}",
                villager.getUUID(),
                source
        );
    }

    private static String predictedAggressiveType(final VillagerEntityMCA villager) {
        Gender gender = villager.getGenetics().getGender();
        // Any gender other than FEMALE maps to the male id; a female villager, for example, gives
        // vampirism_integrations:female_villager_mca_angry.
        String id = gender == Gender.FEMALE ? "female_villager_mca_angry" : "male_villager_mca_angry";
        return "vampirism_integrations:" + id;
    }
}
