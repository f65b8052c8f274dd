/*
 * Intercepts MCA's handling of dialogue answers. Before MCA processes an answer, the mission
 * service and then the faction social service each get a chance to consume it. After a normal run,
 * the contextual dialogue service is told about the accepted conversation.
 */
package com.valdalix.mca_vampirism_compat.mixin;

import com.valdalix.mca_vampirism_compat.mission.OccultVillageMissionService;
import com.valdalix.mca_vampirism_compat.social.McaFactionContextualDialogueService;
import com.valdalix.mca_vampirism_compat.social.McaFactionSocialService;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.resources.Dialogues;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Dialogues.class, remap = false)
public abstract class DialoguesMixin {

    @Inject(method = "selectAnswer", at = @At("HEAD"), cancellable = true)
    private void mcaVampirismCompat$handleSocialDialogue(VillagerEntityMCA villager, ServerPlayer player, String question, String answer, CallbackInfo ci) {
        // Mission answers take precedence over faction social actions. Returning early stops a
        // single answer from being handled by both services.
        if (OccultVillageMissionService.handleDialogueAnswer(player, villager, question, answer)) {
            ci.cancel();
            return;
        }
        if (McaFactionSocialService.handleDialogueAction(player, villager, question, answer)) {
            ci.cancel();
        }
    }

    /**
     * This runs only when selectAnswer reaches its end, so it does not fire after the HEAD hook
     * above has cancelled the call.
     */
    @Inject(method = "selectAnswer", at = @At("TAIL"))
    private void mcaVampirismCompat$addAcceptedFactionConversation(VillagerEntityMCA villager, ServerPlayer player, String question, String answer, CallbackInfo ci) {
        McaFactionContextualDialogueService.onAcceptedConversation(player, villager, question, answer);
    }
}
