/*
 * Applies what happens when a vampire bites or infects a hunter-aligned MCA villager. Eligibility
 * combines config flags with McaHunterAlignmentService. The toxicant path resolves an effect,
 * skips re-applying it when a comparable one is already running, applies it to the biter with the
 * villager as source, and awards an advancement to server players. blockHunterVampireInfection is
 * the entry point: it clears sanguinare and stored infection, applies toxicant and marks
 * retaliation. A shared map limits the blocked-infection debug log to once per cooldown per entity
 * UUID.
 */
package com.valdalix.mca_vampirism_compat.service;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.advancement.McaAdvancementService;
import com.valdalix.mca_vampirism_compat.advancement.McaCompatAdvancements;
import com.valdalix.mca_vampirism_compat.capability.ModCapabilities;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.util.McaHunterTargetUtil;
import com.valdalix.mca_vampirism_compat.util.VampirismEffectCompat;

import de.teamlapen.vampirism.core.ModEffects;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

/**
 * Applies hunter-villager blood effects: toxicant on vampire biters and immunity to vampire infection.
 */
public final class McaHunterBloodService {
    private static final ResourceLocation VAMPIRISM_POISON_ID = ResourceLocation.fromNamespaceAndPath("vampirism", "poison");
    private static final ResourceLocation VANILLA_POISON_ID = ResourceLocation.fromNamespaceAndPath("minecraft", "poison");
    /**
     * At the standard 20 ticks per second, 100 ticks is five seconds between blocked-infection
     * logs for the same target.
     */
    private static final long BLOCK_LOG_COOLDOWN_TICKS = 100L;
    private static final int MAX_TRACKED_BLOCK_LOGS = 512;
    /**
     * Maps a target UUID to the game time of its last blocked-infection log; pruneBlockLogs keeps
     * its size bounded, and the concurrent map allows access from more than one thread.
     */
    private static final Map<UUID, Long> LAST_BLOCK_LOG_TICKS = new ConcurrentHashMap<>();

    private McaHunterBloodService() {}

    public static boolean isPoisonousBloodTarget(LivingEntity target) {
        return McaVampirismCompatConfig.hunterVillagersHavePoisonousBlood()
                && McaHunterAlignmentService.isMcaHunterVillager(target);
    }

    public static boolean isHunterVampirismImmune(LivingEntity target) {
        return McaVampirismCompatConfig.hunterVillagersImmuneToVampirism()
                && McaHunterAlignmentService.isMcaHunterVillager(target);
    }

    /**
     * Runs only on the server side; the biter must be a vampire by faction and the target a
     * poisonous-blood hunter villager.
     */
    public static boolean shouldApplyToxicantToBiter(LivingEntity biter, LivingEntity target) {
        return biter != null
                && !biter.level().isClientSide
                && McaVampirismCompatConfig.hunterVillagersApplyToxicantToVampireBiters()
                && isPoisonousBloodTarget(target)
                && McaVampireFactionService.isVampire(biter);
    }

    public static boolean applyToxicantToBiter(LivingEntity biter, LivingEntity target) {
        if (!shouldApplyToxicantToBiter(biter, target)) {
            return false;
        }

        Holder<MobEffect> effect = resolveToxicantEffect();
        if (effect == null) {
            return false;
        }

        int durationTicks = McaVampirismCompatConfig.hunterVillagerToxicantDurationTicks();
        int amplifier = McaVampirismCompatConfig.hunterVillagerToxicantAmplifier();
        MobEffectInstance existing = biter.getEffect(effect);
        // Skips re-applying only when the running effect is at least as strong and still close to
        // full length. With a configured duration of 200, the threshold is max(20, 180) = 180, so
        // 190 remaining ticks skips and 150 re-applies. Durations of 40 or less keep the threshold
        // at 20.
        if (McaVampirismCompatConfig.hunterVillagerAvoidDuplicateToxicant()
                && existing != null
                && existing.getDuration() > Math.max(20, durationTicks - 20)
                && existing.getAmplifier() >= amplifier) {
            return false;
        }

        // The id is used only for logging and to detect the vanilla poison fallback.
        ResourceLocation effectId = BuiltInRegistries.MOB_EFFECT.getKey(effect.value());
        McaVampirismCompat.debugLog("[HUNTER-BLOOD] poisonous blood target={} reason=MCA_HUNTER_ALIGNED", target == null ? null : target.getUUID());
        if (VANILLA_POISON_ID.equals(effectId)) {
            McaVampirismCompat.debugLog("[HUNTER-BLOOD] toxicant fallback used effect=minecraft:poison");
        }

        var instance = new MobEffectInstance(effect, durationTicks, amplifier);
        // The bitten target is passed as the effect's source entity.
        biter.addEffect(instance, target);
        if (biter instanceof ServerPlayer player) {
            McaAdvancementService.award(
                    player,
                    McaCompatAdvancements.HUNTER_BLOOD
            );
        }

        McaVampirismCompat.debugLog("[HUNTER-BLOOD] toxicant applied by compat effect={} biter={} target={} duration={} amplifier={}",
                effectId,
                biter.getUUID(),
                target == null ? null : target.getUUID(),
                durationTicks,
                amplifier);
        return true;
    }

    /**
     * Returns true whenever the target is immune, even if no toxicant was applied because the
     * source is null or not a vampire.
     */
    public static boolean blockHunterVampireInfection(LivingEntity source, LivingEntity target) {
        if (!isHunterVampirismImmune(target)) {
            return false;
        }

        // Infection state is cleared before the log, the toxicant and retaliation run, so the
        // villager is cleaned up whatever happens to the biter.
        clearHunterInfectionState(target);
        logBlockedInfection(target);
        applyToxicantToBiter(source, target);
        if (target instanceof VillagerEntityMCA hunter && source != null) {
            McaHunterTargetUtil.markRetaliation(hunter, source);
        }
        return true;
    }

    public static void clearHunterInfectionState(LivingEntity target) {
        // Re-checks immunity because this method is public and can be called without
        // blockHunterVampireInfection.
        if (target == null || target.level().isClientSide || !isHunterVampirismImmune(target)) {
            return;
        }

        target.removeEffect(VampirismEffectCompat.sanguinare());
        ModCapabilities.get(target).ifPresent(state -> state.clearInfection());
    }

    /**
     * Tries Vampirism's registered poison object first, and if that throws a RuntimeException or
     * LinkageError, looks it up by id in the effect registry. Vanilla poison is used only when
     * config allows it. A null result makes applyToxicantToBiter return false.
     */
    private static Holder<MobEffect> resolveToxicantEffect() {
        try {
            return VampirismEffectCompat.holder(ModEffects.POISON.get());
        } catch (RuntimeException | LinkageError ignored) {
        }

        MobEffect vampirismPoison = BuiltInRegistries.MOB_EFFECT.get(VAMPIRISM_POISON_ID);
        if (vampirismPoison != null) {
            return VampirismEffectCompat.holder(vampirismPoison);
        }

        return McaVampirismCompatConfig.hunterVillagerFallbackToVanillaPoison()
                ? MobEffects.POISON
                : null;
    }

    private static void logBlockedInfection(LivingEntity target) {
        if (target == null) {
            return;
        }

        long gameTime = target.level().getGameTime();
        pruneBlockLogs(gameTime);
        Long lastLog = LAST_BLOCK_LOG_TICKS.get(target.getUUID());
        // For example, with a last log at tick 1000, tick 1050 is suppressed and tick 1100 logs
        // again.
        if (lastLog != null && gameTime - lastLog < BLOCK_LOG_COOLDOWN_TICKS) {
            return;
        }

        LAST_BLOCK_LOG_TICKS.put(target.getUUID(), gameTime);
        McaVampirismCompat.debugLog("[HUNTER-BLOOD] vampire infection blocked target={} reason=MCA_HUNTER_IMMUNE", target.getUUID());
        McaVampirismCompat.debugLog("[HUNTER-BLOOD] vampire infection blocked target={} reason=POISONOUS_HUNTER_BLOOD", target.getUUID());
    }

    /**
     * Prunes only once the map holds 512 entries, removing entries older than the cooldown. If
     * every entry is still recent, the whole map is cleared, so some targets may log again before
     * their cooldown ends.
     */
    private static void pruneBlockLogs(long gameTime) {
        if (LAST_BLOCK_LOG_TICKS.size() < MAX_TRACKED_BLOCK_LOGS) {
            return;
        }

        LAST_BLOCK_LOG_TICKS.entrySet().removeIf(entry -> gameTime - entry.getValue() >= BLOCK_LOG_COOLDOWN_TICKS);
        if (LAST_BLOCK_LOG_TICKS.size() >= MAX_TRACKED_BLOCK_LOGS) {
            LAST_BLOCK_LOG_TICKS.clear();
        }
    }
}
