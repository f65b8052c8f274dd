// Stand-in for Werewolves' LupusSanguinemEffect: the werewolf infection; when it runs out a player turns werewolf.
package de.teamlapen.werewolves.effects;

import de.teamlapen.vampirism.entity.factions.FactionPlayerHandler;
import de.teamlapen.werewolves.core.ModFactions;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class LupusSanguinemEffect extends MobEffect {
    public LupusSanguinemEffect() {
        super(MobEffectCategory.NEUTRAL, 0xE6DA2E);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return duration == 2;
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        if (!entity.level().isClientSide && entity instanceof Player player) {
            FactionPlayerHandler handler = FactionPlayerHandler.get(player);
            if (handler.getCurrentFaction() == null) {
                handler.setFactionAndLevel(ModFactions.WEREWOLF, 1);
            }
        }
        return true;
    }
}
