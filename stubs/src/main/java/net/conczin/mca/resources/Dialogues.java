// Stand-in for MCA's Dialogues: the dialogue questions found on the class path and the handling of a chosen answer.
package net.conczin.mca.resources;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.network.Network;
import net.conczin.mca.network.s2c.InteractionDialogueResponse;
import net.conczin.mca.resources.data.dialogue.Question;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ClasspathData;

public class Dialogues {
    private static final Dialogues INSTANCE = new Dialogues();
    private static final String FOLDER = "/mca_dialogue/";

    private Map<String, Question> questions;

    public static Dialogues getInstance() {
        return INSTANCE;
    }

    /** The question named by its file data/<ns>/mca_dialogue/<name>.json, or null. */
    public synchronized Question getQuestion(String name) {
        // The questions are read from the class path once, on first use, and are never reloaded,
        // whereas MCA loads its dialogue as data pack resources that reload.
        if (questions == null) {
            questions = new HashMap<>();
            for (Map.Entry<String, List<URL>> file : ClasspathData.files("data").entrySet()) {
                String path = file.getKey();
                int folder = path.indexOf(FOLDER);
                if (folder > 0 && path.indexOf('/', "data/".length()) == folder && path.endsWith(".json")
                        && path.indexOf('/', folder + FOLDER.length()) < 0) {
                    String questionName = path.substring(folder + FOLDER.length(), path.length() - ".json".length());
                    URL url = file.getValue().getFirst();
                    questions.putIfAbsent(questionName, Question.fromJson(questionName, ClasspathData.readJson(url).getAsJsonObject()));
                }
            }
        }
        return questions.get(name);
    }

    /** Applies the answer's hearts, then shows its next question or ends the conversation. */
    public void selectAnswer(VillagerEntityMCA villager, ServerPlayer player, String questionName, String answerName) {
        Question question = getQuestion(questionName);
        if (question == null || !question.getValidAnswers(player, villager).contains(answerName)) {
            return;
        }
        Question.Answer answer = question.getAnswer(answerName);
        if (answer == null) {
            villager.getInteractions().stopInteracting();
            return;
        }
        if (answer.hearts() != 0) {
            villager.getVillagerBrain().rewardHearts(player, answer.hearts());
        }
        Question next = answer.next() == null ? null : getQuestion(answer.next());
        if (next != null) {
            Network.sendToPlayer(new InteractionDialogueResponse(next, player, villager), player);
        } else {
            villager.getInteractions().stopInteracting();
        }
    }
}
