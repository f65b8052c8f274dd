/*
 * Intercepts Vampirism's bite-type decision for a vampire player. At the head of determineBiteType
 * it asks the feed protection service whether the entity this player represents may drain the
 * target. If not, it logs the block, may show a message, and forces BITE_TYPE.NONE so the original
 * routing never runs for that target.
 */
package com.valdalix.mca_vampirism_compat.mixin;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.service.McaVampireFeedProtection;

import de.teamlapen.vampirism.api.entity.player.vampire.IVampirePlayer;
import de.teamlapen.vampirism.entity.player.vampire.VampirePlayer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Integration: hooks Vampirism's player bite type decision.
@Mixin(value = VampirePlayer.class, remap = false)
public abstract class VampirePlayerMixin {

    // Behavior: returns NONE for targets whose drain is blocked, leaving the rest of the bite routing untouched.
    @Inject(method = "determineBiteType", at = @At("HEAD"), cancellable = true)
    private void mcaVampirismCompat$blockVampireTargets(LivingEntity target,
            CallbackInfoReturnable<IVampirePlayer.BITE_TYPE> cir) {
        VampirePlayer self = (VampirePlayer) (Object) this;
        // The source passed to the check is the represented living entity, not the VampirePlayer
        // wrapper itself.
        if (McaVampireFeedProtection.shouldBlockDrain(self.getRepresentingEntity(), target)) {
            McaVampirismCompat.debugLog(
                    "[BITE] VampirePlayer.determineBiteType blocked target={} targetType={}",
                    target.getUUID(),
                    target.getType());
            showBlockedMessage(target);
            // Setting a return value in a cancellable HEAD callback skips the whole original
            // method body.
            cir.setReturnValue(IVampirePlayer.BITE_TYPE.NONE);
        }
    }

    // Behavior: shows the "already a vampire" message on the server when enabled in the config.
    private void showBlockedMessage(LivingEntity target) {
        VampirePlayer self = (VampirePlayer) (Object) this;
        LivingEntity source = self.getRepresentingEntity();
        // A represented entity that is not a Player gets no message; the bite is still blocked by
        // the caller.
        if (!(source instanceof Player player)) {
            return;
        }

        // On the client side, or with the config option off, the method returns silently.
        if (player.level().isClientSide || !McaVampirismCompatConfig.showAlreadyVampireBiteMessage()) {
            return;
        }
        // The true flag shows the translated text in the action bar rather than in chat.
        player.displayClientMessage(
                Component.translatable("mca_vamp_compat.bite.already_vampire"),
                true);
    }
}
