// Stand-in for Vampirism's SanguinareEffect: the vampire infection; when it runs out the host turns vampire.
package de.teamlapen.vampirism.effects;

import de.teamlapen.vampirism.core.ModEffects;
import de.teamlapen.vampirism.core.ModFactions;
import de.teamlapen.vampirism.entity.ExtendedCreature;
import de.teamlapen.vampirism.entity.factions.FactionPlayerHandler;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class SanguinareEffect extends MobEffect {
    /** Average duration in seconds, as Vampirism's default balance config. */
    public static final int AVERAGE_DURATION_SECONDS = 900;

    public SanguinareEffect() {
        super(MobEffectCategory.NEUTRAL, 0x6A0888);
    }

    /** Infects the entity for 0.5 to 1.5 times the average duration. */
    public static void addRandom(LivingEntity entity, boolean player) {
        int duration = (int) ((entity.getRandom().nextFloat() + 0.5F) * AVERAGE_DURATION_SECONDS * 20);
        entity.addEffect(new MobEffectInstance(ModEffects.SANGUINARE, duration, 0, false, !player));
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return duration == 2;
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        if (entity.level().isClientSide) {
            return true;
        }
        if (entity instanceof Player player) {
            FactionPlayerHandler handler = FactionPlayerHandler.get(player);
            if (handler.getCurrentFaction() == null) {
                handler.setFactionAndLevel(ModFactions.VAMPIRE, 1);
            }
        } else {
            ExtendedCreature.getSafe(entity).ifPresent(ExtendedCreature::makeVampire);
        }
        return true;
    }
}
