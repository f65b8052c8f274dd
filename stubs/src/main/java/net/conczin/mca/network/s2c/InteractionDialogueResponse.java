// Stand-in for MCA's InteractionDialogueResponse: tells a player's interaction screen which question to show and its answers.
package net.conczin.mca.network.s2c;

import java.util.List;
import net.conczin.mca.client.gui.InteractScreen;
import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.network.Message;
import net.conczin.mca.resources.data.dialogue.Question;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

public class InteractionDialogueResponse implements Message {
    private final String question;
    private final List<String> answers;
    private final boolean silent;

    public InteractionDialogueResponse(Question question, ServerPlayer player, VillagerEntityMCA villager) {
        this.question = question.getName();
        this.answers = List.copyOf(question.getValidAnswers(player, villager));
        this.silent = question.isSilent();
    }

    @Override
    public void receive() {
        if (Minecraft.getInstance().screen instanceof InteractScreen screen) {
            screen.setDialogue(question, answers, silent);
        }
    }
}
