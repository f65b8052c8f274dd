// Stand-in for MCA's dialogue Question: a named question with answers, each possibly needing hearts,
// giving hearts and leading to a next question. Read from data/<ns>/mca_dialogue/<name>.json.
package net.conczin.mca.resources.data.dialogue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.Memories;
import net.minecraft.server.level.ServerPlayer;

public class Question {
    public record Answer(String name, String next, int hearts, int minHearts) {
    }

    private final String name;
    private final boolean silent;
    private final List<Answer> answers;

    public Question(String name, boolean silent, List<Answer> answers) {
        this.name = name;
        this.silent = silent;
        this.answers = List.copyOf(answers);
    }

    /** {"silent": false, "answers": [{"name": "yes", "next": "other_question", "hearts": 2, "min_hearts": 0}]} */
    public static Question fromJson(String name, JsonObject json) {
        List<Answer> answers = new ArrayList<>();
        for (JsonElement element : json.getAsJsonArray("answers")) {
            JsonObject answer = element.getAsJsonObject();
            answers.add(new Answer(answer.get("name").getAsString(),
                    answer.has("next") ? answer.get("next").getAsString() : null,
                    answer.has("hearts") ? answer.get("hearts").getAsInt() : 0,
                    answer.has("min_hearts") ? answer.get("min_hearts").getAsInt() : Integer.MIN_VALUE));
        }
        return new Question(name, json.has("silent") && json.get("silent").getAsBoolean(), answers);
    }

    public String getName() {
        return name;
    }

    public boolean isSilent() {
        return silent;
    }

    public Answer getAnswer(String answerName) {
        return answers.stream().filter(a -> a.name().equals(answerName)).findFirst().orElse(null);
    }

    /** The answers this player may pick: those whose heart requirement the villager's memory of the player meets. */
    public List<String> getValidAnswers(ServerPlayer player, VillagerEntityMCA villager) {
        Memories memories = villager.getVillagerBrain().getMemories().get(player.getUUID());
        int hearts = memories == null ? 0 : memories.getHearts();
        List<String> valid = new ArrayList<>();
        for (Answer answer : answers) {
            if (hearts >= answer.minHearts()) {
                valid.add(answer.name());
            }
        }
        return valid;
    }
}
