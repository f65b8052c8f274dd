// Stand-in for MCA's InteractScreen: a villager's talk screen showing its name and the current dialogue answers.
package net.conczin.mca.client.gui;

import java.util.List;

import net.conczin.mca.entity.VillagerLike;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

// The question itself is spoken in chat unless silent.
public class InteractScreen extends Screen {
    private final VillagerLike<?> villager;
    private String dialogQuestionId;
    private List<String> dialogAnswers = List.of();

    public InteractScreen(VillagerLike<?> villager) {
        super(Component.literal("Interact"));
        this.villager = villager;
    }

    public void setDialogue(String questionId, List<String> answers, boolean silent) {
        dialogQuestionId = questionId;
        dialogAnswers = List.copyOf(answers);
        if (!silent && minecraft != null && minecraft.player != null) {
            villager.sendChatMessage(Component.translatable("dialogue." + questionId), minecraft.player);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.drawCenteredString(font, ((Entity) villager).getDisplayName(), width / 2, 20, 0xFFFFFF);
        if (dialogQuestionId != null) {
            int y = height / 2 - dialogAnswers.size() * font.lineHeight / 2;
            for (String answer : dialogAnswers) {
                graphics.drawCenteredString(font, Component.translatable("dialogue." + dialogQuestionId + "." + answer),
                        width / 2, y, 0xFFFFFF);
                y += font.lineHeight + 2;
            }
        }
        super.render(graphics, mouseX, mouseY, partialTick);
    }
}
