/*
 * Checks that MCA interactions with faction villagers end in refusals or penalties. It does this
 * by reading back the chat a player received as a list of translation keys. A hunter villager
 * refuses a vampire's procreate request, a vampire villager penalises a human's joke answer while
 * the human penalty is set to 1.0, and right-clicking that vampire villager sends the penalty
 * greeting.
 */
package com.valdalix.mca_vampirism_compat.social;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdalix.mca_vampirism_compat.JobTestSupport;
import java.util.List;
import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.resources.Dialogues;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import org.junit.jupiter.api.Test;

/** MCA interactions (menu commands, dialogue answers) with faction villagers are refused or penalised, with messages and flavour lines. */
class FactionSocialJobTest {
    /**
     * Maps each received message to its translation key, or to its plain text when it is not
     * translatable, so the checks compare keys rather than rendered text.
     */
    private static List<String> keys(ServerPlayer player) {
        return player.getReceivedMessages().stream()
                .map(Component::getContents)
                .map(c -> c instanceof TranslatableContents t ? t.getKey() : c.getText())
                .toList();
    }

    @Test
    void hunterRefusesVampireRomanceAndVampirePenalisesHumanJoke() throws Exception {
        VillagerEntityMCA hunter = JobTestSupport.spawnVillager();
        JobTestSupport.editTraits(hunter, "vampirism_mca_compat:hunter");
        ServerPlayer vampire = JobTestSupport.joinPlayer("J26Vampire", hunter.getX() + 1, hunter.getY(), hunter.getZ());
        JobTestSupport.setFaction(vampire, "vampirism:vampire");

        // handle reports true even though the hunter refuses; the refusal shows up only as the two
        // messages, in this order.
        assertTrue(hunter.getInteractions().handle(vampire, "procreate"));
        assertEquals(List.of("mca_vamp_compat.social.hunter_blocked.vampire", "mca_vamp_compat.dialogue.hunter.social_refused"),
                keys(vampire));

        VillagerEntityMCA vampireVillager = JobTestSupport.spawnVillager();
        JobTestSupport.editTraits(vampireVillager, "vampirism_mca_compat:vampire");
        ServerPlayer human = JobTestSupport.joinPlayer("J26Human", vampireVillager.getX() + 1, vampireVillager.getY(), vampireVillager.getZ());
        // The penalty of 1.0 holds only while the answer is selected; the finally block restores
        // the old value.
        Object oldPenalty = JobTestSupport.setConfig("factions.humanSocialPenalty", 1.0D);
        try {
            Dialogues.getInstance().selectAnswer(vampireVillager, human, "main", "joke");
        } finally {
            JobTestSupport.setConfig("factions.humanSocialPenalty", oldPenalty);
        }
        assertEquals(List.of("mca_vamp_compat.social.penalty.human", "mca_vamp_compat.dialogue.vampire.social_refused"),
                keys(human));

        // Right-clicking the MCA vampire shows the faction greeting.
        human.interactOn(vampireVillager, InteractionHand.MAIN_HAND);
        // Only the last message is checked, since the two from the joke are already in the list.
        assertEquals("message.mca_vamp_compat.interaction.human_penalty", keys(human).getLast());
    }
}
