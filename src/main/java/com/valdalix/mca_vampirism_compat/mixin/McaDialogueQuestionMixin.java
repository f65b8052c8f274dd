/*
 * Lets an occult mission service change which answers each MCA dialogue question offers. After
 * getValidAnswers returns, the question's name, the original list, the player and the villager go
 * to OccultVillageMissionService.filterDialogueAnswers, and its result replaces the return value.
 */
package com.valdalix.mca_vampirism_compat.mixin;

import com.valdalix.mca_vampirism_compat.mission.OccultVillageMissionService;

import java.util.List;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.resources.data.dialogue.Question;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Question.class, remap = false)
public abstract class McaDialogueQuestionMixin {
    @Inject(method = "getValidAnswers", at = @At("RETURN"), cancellable = true)
    private void mcaVampirismCompat$filterOccultMissionAnswer(ServerPlayer player, VillagerEntityMCA villager,
            CallbackInfoReturnable<List<String>> cir) {
        // The double cast lets this mixin class, which is not a Question at compile time, read the
        // target instance's name.
        Question question = (Question) (Object) this;
        cir.setReturnValue(OccultVillageMissionService.filterDialogueAnswers(question.getName(), cir.getReturnValue(),
                player, villager));
    }
}
