/*
 * Drives active cures for a villager on each server-side call. Expired ingredient progress is
 * cleared first, then the vampire and werewolf cures each run their own step if active. A step
 * cancels its cure when its config switch is off or the villager no longer has that condition.
 * Otherwise it neutralizes combat, reapplies movement speed, optionally keeps weakness up and
 * shows particles. The cure completes once game time reaches the stored finish tick. Both cures
 * can be active together and are processed vampire first, then werewolf, in the same call.
 */
package com.valdalix.mca_vampirism_compat.service;

import com.valdalix.mca_vampirism_compat.attribute.McaSpecialVillagerAttributeService;
import com.valdalix.mca_vampirism_compat.capability.ModCapabilities;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

/**
 * Advances active vampire and werewolf cure processes each tick.
 */
final class McaCureLifecycleService {

    private McaCureLifecycleService() {
    }

    static void processCureTick(VillagerEntityMCA villager) {
        if (villager == null || villager.level().isClientSide) {
            return;
        }

        long gameTime = villager.level().getGameTime();
        ModCapabilities.get(villager).ifPresent(state -> {
            // Runs before the cure checks, so timed-out ingredient progress is removed even when
            // no cure is active.
            state.clearExpiredCureIngredientProgress(gameTime);
            if (state.isCuringVampire()) {
                processVampireCureTick(villager, gameTime);
            }
            if (state.isCuringWerewolf()) {
                processWerewolfCureTick(villager, gameTime);
            }
        });
    }

    private static void processVampireCureTick(VillagerEntityMCA villager, long gameTime) {
        if (!McaVampirismCompatConfig.enableMcaVampireVillagerCure()) {
            McaVampireCureService.cancelCure(villager, "CONFIG_DISABLED");
            return;
        }
        if (!McaVampireStateService.isVampire(villager)) {
            McaVampireCureService.cancelCure(villager, "NO_LONGER_VAMPIRE");
            return;
        }

        // Reapplied on every call so combat and movement speed stay at cure values for the whole
        // process.
        McaVampireCureService.neutralizeCombat(villager);
        McaSpecialVillagerAttributeService.applyMovementSpeedForState(villager);
        if (McaVampirismCompatConfig.vampireCureAppliesWeaknessDuringProcess()
            && !villager.hasEffect(MobEffects.WEAKNESS)) {
            villager.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 0, false, false), villager);
        }
        if (McaVampirismCompatConfig.vampireCureShowsParticles()) {
            sendCureParticles(villager, gameTime);
        }

        ModCapabilities.get(villager).ifPresent(state -> {
            // Uses >=, so a finish tick already passed completes now: finish 5000 at game time
            // 5003 completes on this call.
            if (gameTime >= state.getCureFinishTick()) {
                McaVampireCureService.completeCure(villager, McaVampireCureService.CureType.VAMPIRE);
            }
        });
    }

    private static void processWerewolfCureTick(VillagerEntityMCA villager, long gameTime) {
        if (!McaVampirismCompatConfig.enableMcaWerewolfVillagerCure()) {
            McaVampireCureService.cancelWerewolfCure(villager, "CONFIG_DISABLED");
            return;
        }
        if (!McaWerewolfStateService.isWerewolf(villager)) {
            McaVampireCureService.cancelWerewolfCure(villager, "NO_LONGER_WEREWOLF");
            return;
        }

        McaVampireCureService.neutralizeCombat(villager);
        McaSpecialVillagerAttributeService.applyMovementSpeedForState(villager);
        if (McaVampirismCompatConfig.werewolfCureAppliesWeaknessDuringProcess()
            && !villager.hasEffect(MobEffects.WEAKNESS)) {
            villager.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 0, false, false), villager);
        }
        if (McaVampirismCompatConfig.werewolfCureShowsParticles()) {
            sendCureParticles(villager, gameTime);
        }
        ModCapabilities.get(villager).ifPresent(state -> {
            // Reads the werewolf finish tick, separate from the vampire one, so the two cures
            // complete independently.
            if (gameTime >= state.getWerewolfCureFinishTick()) {
                McaVampireCureService.completeCure(villager, McaVampireCureService.CureType.WEREWOLF);
            }
        });
    }

    private static void sendCureParticles(VillagerEntityMCA villager, long gameTime) {
        // Emits only on game ticks divisible by 40, once every two seconds at 20 ticks per second.
        if (gameTime % 40L != 0L) {
            return;
        }
        if (villager.level() instanceof ServerLevel serverLevel) {
            // Six particles spread 0.35 horizontally and 0.45 vertically around a point one block
            // above the villager's position, with speed 0.02.
            serverLevel.sendParticles(
                ParticleTypes.HAPPY_VILLAGER,
                villager.getX(),
                villager.getY() + 1.0D,
                villager.getZ(),
                6,
                0.35D,
                0.45D,
                0.35D,
                0.02D
            );
        }
    }
}
