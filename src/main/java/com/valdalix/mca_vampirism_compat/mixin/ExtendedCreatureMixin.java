/*
 * Adapts Vampirism's per-creature state for MCA villagers. It stops Vampirism's makeVampire from
 * producing a converted creature for an MCA villager and instead changes the villager in place. It
 * blocks blood draining where the feed protection service says so, and routes vampire-player
 * infections through the configured Sanguinare service. It also exposes a setter for the
 * creature's blood values. Each hook runs at HEAD and either supplies a result or falls through to
 * Vampirism's own logic. Hunter immunity and werewolf immunity are checked ahead of the config
 * rules.
 */
package com.valdalix.mca_vampirism_compat.mixin;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.ai.McaVampireAi;
import com.valdalix.mca_vampirism_compat.attribute.McaVampireAttributeHandler;
import com.valdalix.mca_vampirism_compat.capability.ModCapabilities;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.faction.PlayerFaction;
import com.valdalix.mca_vampirism_compat.service.McaBloodValueMutable;
import com.valdalix.mca_vampirism_compat.service.McaBloodValueRepairService;
import com.valdalix.mca_vampirism_compat.service.McaHunterBloodService;
import com.valdalix.mca_vampirism_compat.service.McaVampireFactionService;
import com.valdalix.mca_vampirism_compat.service.McaVampireFeedProtection;
import com.valdalix.mca_vampirism_compat.service.McaVampireInfectionService;
import com.valdalix.mca_vampirism_compat.service.McaVampireStateService;
import com.valdalix.mca_vampirism_compat.service.McaWerewolfStateService;
import com.valdalix.mca_vampirism_compat.service.VampireSkillIntegrationService;
import com.valdalix.mca_vampirism_compat.trade.McaFactionTradeService;
import com.valdalix.mca_vampirism_compat.util.McaVillagerUtil;

import de.teamlapen.vampirism.api.entity.IExtendedCreatureVampirism;
import de.teamlapen.vampirism.api.entity.convertible.IConvertedCreature;
import de.teamlapen.vampirism.api.entity.vampire.IVampire;
import de.teamlapen.vampirism.entity.ExtendedCreature;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.relationship.AgeState;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Implementing McaBloodValueMutable on the mixin makes every ExtendedCreature castable to that
 * interface at runtime. This gives other code a way to write the private blood fields.
 */
@Mixin(value = ExtendedCreature.class, remap = false)
public abstract class ExtendedCreatureMixin implements McaBloodValueMutable {

    /**
     * The shadowed creature this state belongs to; every hook below checks or acts on it.
     */
    @Shadow
    @Final
    private PathfinderMob entity;

    /**
     * Shadows of Vampirism's current and maximum blood; in this file they are written only by the
     * setter below.
     */
    @Shadow
    private int blood;

    @Shadow
    private int maxBlood;

    @Override
    public void mcaVampirismCompat$setBloodValues(int bloodValue) {
        this.maxBlood = bloodValue;
        this.blood = bloodValue;
    }

    /**
     * Every MCA path below returns null, so Vampirism receives no converted creature from this
     * call for an MCA villager. Each branch decides only whether and how the villager changes in
     * place.
     */
    @Inject(method = "makeVampire", at = @At("HEAD"), cancellable = true)
    private void mcaVampirismCompat$keepMcaVillagerEntity(CallbackInfoReturnable<IConvertedCreature<?>> cir) {
        // Creatures that are not MCA villagers keep Vampirism's normal conversion.
        if (!McaVillagerUtil.isMcaVillager(this.entity)) {
            return;
        }

        McaVampirismCompat.debugLog("[STATE] intercepting Vampirism conversion entity={} type={}", this.entity.getUUID(), this.entity.getType());

        // A hunter-immune villager also has its pending infection state cleared before conversion
        // is refused.
        if (McaHunterBloodService.isHunterVampirismImmune(this.entity)) {
            McaHunterBloodService.clearHunterInfectionState(this.entity);
            McaVampirismCompat.debugLog("[HUNTER-BLOOD] makeVampire canceled target={} reason=MCA_HUNTER_IMMUNE", this.entity.getUUID());
            cir.setReturnValue(null);
            return;
        }

        if (McaVampirismCompatConfig.werewolfVillagersImmuneToVampirism() && McaWerewolfStateService.isWerewolf(this.entity)) {
            McaVampirismCompat.debugLog("[WEREWOLF] makeVampire canceled target={} reason=WEREWOLF_IMMUNE", this.entity.getUUID());
            cir.setReturnValue(null);
            return;
        }

        // When config or age forbids conversion, the stored infection is cleared as well as the
        // conversion being refused.
        if (!this.canConvertMcaVillager()) {
            ModCapabilities.get(this.entity).ifPresent(state -> state.clearInfection());
            McaVampirismCompat.debugLog("[STATE] conversion canceled by config/age entity={}", this.entity.getUUID());
            cir.setReturnValue(null);
            return;
        }

        // A VillagerEntityMCA is marked converted in its own state. If a last vampire-player bite
        // is recorded and that player is online on this server, the trade service may clear that
        // player's conversion-bite penalty.
        if (this.entity instanceof VillagerEntityMCA villagerEntity) {
            McaVampireStateService.markConverted(villagerEntity, null);
            ModCapabilities.get(villagerEntity).ifPresent(state -> state.getLastVampirePlayerBiteUuid().ifPresent(playerUuid -> {
                var level = villagerEntity.level();
                if (level instanceof ServerLevel serverLevel) {
                    var player = serverLevel.getServer().getPlayerList().getPlayer(playerUuid);
                    if (player != null) McaFactionTradeService.clearConversionBitePenaltyIfSafe(player, villagerEntity);
                }
            }));
        } else {
            // Other MCA-recognized mobs that are not VillagerEntityMCA instances get vampire goals
            // and attributes applied directly instead.
            McaVampireAi.registerGoalsIfNeeded(this.entity);
            McaVampireAttributeHandler.applyVampireAttributes(this.entity, true);
        }

        // Null is returned on success too, so no converted creature replaces the entity through
        // this call.
        cir.setReturnValue(null);
    }

    /**
     * The vampire is first resolved to a LivingEntity. A blocked drain answers false; otherwise
     * the creature's blood value is repaired and Vampirism's own bite check then runs.
     */
    @Inject(method = "canBeBitten", at = @At("HEAD"), cancellable = true)
    private void mcaVampirismCompat$blockMcaVampireBloodDrain(IVampire vampire, CallbackInfoReturnable<Boolean> cir) {
        LivingEntity source = VampireSkillIntegrationService.representingEntity(vampire);
        if (McaVampireFeedProtection.shouldBlockDrain(source, this.entity)) {
            // Logging only when tickCount is a multiple of 100 limits output to calls made on
            // ticks 0, 100, 200 and so on of the entity's age.
            if (this.entity.tickCount % 100 == 0) {
                McaVampirismCompat.debugLog("[BITE] ExtendedCreature.canBeBitten blocked entity={}", this.entity.getUUID());
            }
            cir.setReturnValue(false);
            return;
        }
        McaBloodValueRepairService.repairMcaBloodValue(this.entity, (IExtendedCreatureVampirism) (Object) this);
    }

    /**
     * Uses the same gate as canBeBitten. A blocked bite returns 0 in place of Vampirism's result;
     * an allowed one repairs the blood value first.
     */
    @Inject(method = "onBite", at = @At("HEAD"), cancellable = true)
    private void mcaVampirismCompat$preventMcaVampireBloodLoss(IVampire vampire, CallbackInfoReturnable<Integer> cir) {
        LivingEntity source = VampireSkillIntegrationService.representingEntity(vampire);
        if (McaVampireFeedProtection.shouldBlockDrain(source, this.entity)) {
            if (this.entity.tickCount % 100 == 0) {
                McaVampirismCompat.debugLog("[BITE] ExtendedCreature.onBite blocked entity={}", this.entity.getUUID());
            }
            cir.setReturnValue(0);
            return;
        }
        McaBloodValueRepairService.repairMcaBloodValue(this.entity, (IExtendedCreatureVampirism) (Object) this);
    }

    /**
     * The order is hunter block, then werewolf immunity, then the configured Sanguinare rule for
     * vampire players biting MCA villagers. Any other source falls through to Vampirism's check.
     */
    @Inject(method = "canBeInfected", at = @At("HEAD"), cancellable = true)
    private void mcaVampirismCompat$canApplyConfiguredMcaSanguinare(IVampire vampire, CallbackInfoReturnable<Boolean> cir) {
        LivingEntity source = VampireSkillIntegrationService.representingEntity(vampire);
        if (McaHunterBloodService.blockHunterVampireInfection(source, this.entity)) {
            cir.setReturnValue(false);
            return;
        }
        if (McaVampirismCompatConfig.werewolfVillagersImmuneToVampirism() && McaWerewolfStateService.isWerewolf(this.entity)) {
            cir.setReturnValue(false);
            return;
        }
        if (this.shouldHandlePlayerInfectAction(source)) {
            cir.setReturnValue(McaVampireInfectionService.canApplyConfiguredSanguinare(source, this.entity));
        }
    }

    /**
     * Mirrors canBeInfected, but applies the infection instead of only testing whether it could be
     * applied.
     */
    @Inject(method = "tryInfect", at = @At("HEAD"), cancellable = true)
    private void mcaVampirismCompat$applyConfiguredMcaSanguinare(IVampire vampire, CallbackInfoReturnable<Boolean> cir) {
        LivingEntity source = VampireSkillIntegrationService.representingEntity(vampire);
        if (McaHunterBloodService.blockHunterVampireInfection(source, this.entity)) {
            cir.setReturnValue(false);
            return;
        }
        if (McaVampirismCompatConfig.werewolfVillagersImmuneToVampirism() && McaWerewolfStateService.isWerewolf(this.entity)) {
            cir.setReturnValue(false);
            return;
        }
        if (this.shouldHandlePlayerInfectAction(source)) {
            // If only the conversion-chance option is on, Vampirism's own tryInfect runs. When the
            // duration option is on, the override flag is passed so the service knows whether to
            // replace the conversion chance too.
            if (!McaVampirismCompatConfig.infectiousBiteStillUsesConfiguredDuration()) {
                return;
            }
            cir.setReturnValue(McaVampireInfectionService.tryApplyConfiguredSanguinare(
                source,
                this.entity,
                McaVampireInfectionService.InfectionSourceType.PLAYER,
                McaVampirismCompatConfig.infectiousBiteOverridesConversionChance()
            ));
        }
    }

    /**
     * Conversion needs MCA infection enabled. After that, it is allowed when child infection is
     * allowed, or when the entity is not a VillagerEntityMCA. Otherwise the villager must be
     * ADULT. With child infection off, a villager in any other age state is refused.
     */
    private boolean canConvertMcaVillager() {
        if (!McaVampirismCompatConfig.allowMcaVillagerInfection()) {
            return false;
        }
        return McaVampirismCompatConfig.allowChildInfection() || !(this.entity instanceof VillagerEntityMCA villager) || villager.getAgeState() == AgeState.ADULT;
    }

    /**
     * True only for an MCA target bitten by a player classified as VAMPIRE, while at least one
     * infectious-bite option is on. With both options off, Vampirism's infection logic is left
     * alone.
     */
    private boolean shouldHandlePlayerInfectAction(LivingEntity source) {
        return McaVillagerUtil.isMcaVillager(this.entity)
            && source instanceof Player player
            && McaVampireFactionService.classifyPlayer(player) == PlayerFaction.VAMPIRE
            && (McaVampirismCompatConfig.infectiousBiteOverridesConversionChance() || McaVampirismCompatConfig.infectiousBiteStillUsesConfiguredDuration());
    }
}
