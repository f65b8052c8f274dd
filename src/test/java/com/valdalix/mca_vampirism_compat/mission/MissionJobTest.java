/*
 * Runs occult village missions through MCA's dialogue answers and its gift and interaction
 * handlers, then reads the results from the level's mission saved data. Helpers build a totem
 * village, place residents with a given trait east of the totem and join visitor players beside
 * it. `missions` and `mainAnswers` expose a player's active missions and whether an offer or
 * status answer is available to them. Each test uses its own totem spot, and every visitor is a
 * new player, so each mission starts from a player with no history with that villager. The config
 * change for deadlines is undone in `finally` so that later tests see the old value.
 */
package com.valdalix.mca_vampirism_compat.mission;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdalix.mca_vampirism_compat.JobTestSupport;
import com.valdalix.mca_vampirism_compat.mission.OccultVillageMissionSavedData.MissionRecord;
import com.valdalix.mca_vampirism_compat.util.VampirismEffectCompat;
import de.teamlapen.vampirism.core.ModEntities;
import de.teamlapen.vampirism.entity.vampire.BasicVampireEntity;
import java.util.List;
import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.resources.Dialogues;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Occult village missions offered, accepted, delivered, abandoned and expired through MCA's dialogue and gift. */
class MissionJobTest {
    /**
     * MCA's shared dialogue instance, used both to list the answers on offer and to select answers
     * as if clicked.
     */
    private static final Dialogues DIALOGUES = Dialogues.getInstance();

    /** A hunter of a hunter village (hunter trait set in MCA's editor), standing dx blocks east of its totem. */
    private static VillagerEntityMCA hunterResident(BlockPos totem, int dx) throws Exception {
        return resident(totem, dx, "vampirism_mca_compat:hunter");
    }

    /**
     * Spawns an MCA villager on the totem's row, dx blocks east at height 64, and sets the given
     * trait through MCA's editor path.
     */
    private static VillagerEntityMCA resident(BlockPos totem, int dx, String trait) throws Exception {
        VillagerEntityMCA villager = JobTestSupport.spawnVillager();
        villager.moveTo(totem.getX() + dx, 64, totem.getZ());
        JobTestSupport.editTraits(villager, trait);
        return villager;
    }

    /**
     * Joins a new player one block east and one block south of the totem.
     */
    private static ServerPlayer visitor(String name, BlockPos totem) throws Exception {
        return JobTestSupport.joinPlayer(name, totem.getX() + 1, 64, totem.getZ() + 1);
    }

    /**
     * Returns the level's single mission store, creating it with the factory on the first call;
     * each call sees the same records.
     */
    private static OccultVillageMissionSavedData data() throws Exception {
        return JobTestSupport.level().getDataStorage()
                .computeIfAbsent(OccultVillageMissionSavedData.FACTORY, OccultVillageMissionSavedData.ID);
    }

    /**
     * Reduces the player's active mission entries to their records, so tests can compare types,
     * states and targets.
     */
    private static List<MissionRecord> missions(ServerPlayer player) throws Exception {
        return data().activeMissions(player.getUUID()).stream().map(OccultVillageMissionSavedData.MissionEntry::record).toList();
    }

    /**
     * Gives the ids of the main-question answers this player may pick with this villager. The
     * presence of `occult_favor_offer` marks whether a new mission can be offered, and its absence
     * marks a cooldown.
     */
    private static List<String> mainAnswers(ServerPlayer player, VillagerEntityMCA villager) {
        return DIALOGUES.getQuestion("main").getValidAnswers(player, villager);
    }

    private static String lastMessage(ServerPlayer player) {
        return player.getReceivedMessages().getLast().getString();
    }

    /**
     * Runs one werewolf-village mission from offer to acceptance, through a save and load of the
     * store, to delivery by MCA's gift command.
     */
    @Test
    void missionIsOfferedAcceptedKeptAndDeliveredByGift() throws Exception {
        BlockPos totem = new BlockPos(-30000, 64, 30000);
        JobTestSupport.totemVillage(totem, "werewolves:werewolf");
        VillagerEntityMCA villager = resident(totem, 4, "vampirism_mca_compat:werewolf");
        ServerPlayer player = visitor("MissionSeeker", totem);
        ServerLevel level = JobTestSupport.level();

        assertTrue(mainAnswers(player, villager).contains("occult_favor_offer"));
        DIALOGUES.selectAnswer(villager, player, "main", "occult_favor_offer");
        DIALOGUES.selectAnswer(villager, player, "occult_favor_pending", "accept");
        MissionRecord mission = missions(player).getFirst();
        assertEquals("werewolves:werewolf", mission.type().villageFactionId());
        // Once accepted, the mission carries a deadline, targets the villager who gave it, and
        // becomes the player's tracked target.
        assertTrue(mission.isAccepted() && mission.hasDeadline());
        assertEquals(villager.getUUID(), mission.target());
        assertEquals(villager.getUUID(), data().tracked(player.getUUID()));
        assertTrue(mainAnswers(player, villager).contains("occult_favor_status"));

        // The mission survives the world's save and load of its saved data.
        CompoundTag saved = data().save(new CompoundTag(), level.registryAccess());
        OccultVillageMissionSavedData loaded = OccultVillageMissionSavedData.FACTORY.deserializer().apply(saved, level.registryAccess());
        assertEquals(List.of(mission), loaded.activeMissions(player.getUUID()).stream().map(OccultVillageMissionSavedData.MissionEntry::record).toList());
        assertEquals(villager.getUUID(), loaded.tracked(player.getUUID()));

        // Gifting the asked items through MCA's gift command completes it: items taken, hearts, advancement, message.
        ItemStack delivery = new ItemStack(BuiltInRegistries.ITEM.get(mission.type().requiredItem()), mission.requiredCount());
        player.setItemInHand(InteractionHand.MAIN_HAND, delivery);
        assertTrue(villager.getInteractions().handle(player, "gift"));
        assertTrue(delivery.isEmpty());
        assertTrue(missions(player).isEmpty());
        // The visitor is new, so after delivery their hearts with the villager equal the mission's
        // reward.
        assertEquals(mission.reward(), villager.getVillagerBrain().getMemories().get(player.getUUID()).getHearts());
        assertTrue(player.getAdvancements().getOrStartProgress(
                player.server.getAdvancements().get(mission.type().advancementId())).isDone());
        assertEquals(Component.translatable("mca_vamp_compat.village_mission.completed", mission.reward()).getString(),
                lastMessage(player));
        // Right after completion the offer answer is gone for this player.
        assertFalse(mainAnswers(player, villager).contains("occult_favor_offer"), "cooldown after completion");
    }

    /**
     * Ends missions in three ways: declining while pending, cancelling after acceptance, and
     * passing the deadline. Each must remove the mission and hide the offer answer afterwards.
     */
    @Test
    void declinedCancelledAndExpiredMissionsEndWithACooldown() throws Exception {
        BlockPos totem = new BlockPos(-30000, 64, 30300);
        JobTestSupport.totemVillage(totem, "vampirism:hunter");
        VillagerEntityMCA villager = hunterResident(totem, 4);

        ServerPlayer decliner = visitor("MissionDecliner", totem);
        DIALOGUES.selectAnswer(villager, decliner, "main", "occult_favor_offer");
        // A mission exists as soon as it is offered, in the pending state, before any answer.
        assertTrue(missions(decliner).getFirst().isPending());
        DIALOGUES.selectAnswer(villager, decliner, "occult_favor_pending", "decline");
        assertTrue(missions(decliner).isEmpty());
        assertFalse(mainAnswers(decliner, villager).contains("occult_favor_offer"));

        ServerPlayer canceller = visitor("MissionCanceller", totem);
        DIALOGUES.selectAnswer(villager, canceller, "main", "occult_favor_offer");
        DIALOGUES.selectAnswer(villager, canceller, "occult_favor_pending", "accept");
        // Cancelling is an answer to the active-mission question, which is reached through the
        // status answer.
        DIALOGUES.selectAnswer(villager, canceller, "main", "occult_favor_status");
        DIALOGUES.selectAnswer(villager, canceller, "occult_favor_active", "cancel");
        assertTrue(missions(canceller).isEmpty());
        // Cancelling also clears the player's tracked target.
        assertEquals(null, data().tracked(canceller.getUUID()));
        assertFalse(mainAnswers(canceller, villager).contains("occult_favor_offer"));

        // The player's own tick ends a mission past its deadline and tells the player.
        Object deadline = JobTestSupport.setConfig("village_missions.occultVillageMissionDeadlineTicks", 1200);
        try {
            ServerPlayer late = visitor("MissionLate", totem);
            DIALOGUES.selectAnswer(villager, late, "main", "occult_favor_offer");
            DIALOGUES.selectAnswer(villager, late, "occult_favor_pending", "accept");
            // With a 1200-tick deadline, 1160 ticks later the mission is still accepted; 80 more
            // ticks take the total to 1240, past the deadline, so the player's tick has ended it.
            JobTestSupport.tick(1160);
            assertTrue(missions(late).getFirst().isAccepted());
            JobTestSupport.tick(80);
            assertTrue(missions(late).isEmpty());
            assertEquals(Component.translatable("mca_vamp_compat.village_mission.expired").getString(), lastMessage(late));
            assertFalse(mainAnswers(late, villager).contains("occult_favor_offer"));
        } finally {
            JobTestSupport.setConfig("village_missions.occultVillageMissionDeadlineTicks", deadline);
        }
    }

    /**
     * A resident with sanguinare is offered urgent aid, which milk completes. A vampire hitting a
     * resident then changes the next offer in that village to an after-attack mission, whose bread
     * delivery is all-or-nothing.
     */
    @Test
    void urgentAidIsCompletedByMilkAndAnAttackBringsAfterAttackMissions() throws Exception {
        BlockPos totem = new BlockPos(-30000, 64, 30600);
        JobTestSupport.totemVillage(totem, "vampirism:hunter");
        VillagerEntityMCA sick = hunterResident(totem, 4);
        // The sanguinare effect lasts 2400 ticks, long enough to remain on the villager for the
        // whole test.
        sick.addEffect(new MobEffectInstance(VampirismEffectCompat.sanguinare(), 2400));

        ServerPlayer healer = visitor("MissionHealer", totem);
        DIALOGUES.selectAnswer(sick, healer, "main", "occult_favor_offer");
        DIALOGUES.selectAnswer(sick, healer, "occult_favor_pending", "accept");
        assertEquals(OccultVillageMissionType.HUNTER_URGENT_AID, missions(healer).getFirst().type());
        // Urgent aid is fulfilled by treating the villager with milk (the player uses the bucket on it).
        healer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.MILK_BUCKET));
        // Using the milk bucket on the sick villager is the delivery for urgent aid; the mission
        // ends and its advancement is granted.
        healer.interactOn(sick, InteractionHand.MAIN_HAND);
        assertTrue(missions(healer).isEmpty());
        assertTrue(healer.getAdvancements().getOrStartProgress(healer.server.getAdvancements()
                .get(OccultVillageMissionType.HUNTER_URGENT_AID.advancementId())).isDone());

        // A vampire's hit on a resident marks the village attacked: its next offer is an after-attack mission.
        VillagerEntityMCA victim = hunterResident(totem, 6);
        ServerPlayer before = visitor("MissionBeforeAttack", totem);
        DIALOGUES.selectAnswer(victim, before, "main", "occult_favor_offer");
        // This mission is offered before any attack and is left pending, which gives a baseline
        // type that is not after-attack.
        assertFalse(missions(before).getFirst().type().isAfterAttack());
        // The vampire stands 7 blocks east of the totem, one block from the victim, and must be
        // added to the level before its hit.
        BasicVampireEntity vampire = ModEntities.VAMPIRE.get().create(JobTestSupport.level());
        vampire.moveTo(totem.getX() + 7, 64, totem.getZ());
        JobTestSupport.level().addFreshEntity(vampire);
        // The hit must land (hurt returns true) for the village to count as attacked.
        assertTrue(victim.hurt(vampire.damageSources().mobAttack(vampire), 2.0F));
        ServerPlayer after = visitor("MissionAfterAttack", totem);
        DIALOGUES.selectAnswer(victim, after, "main", "occult_favor_offer");
        assertEquals(OccultVillageMissionType.HUNTER_AFTER_ATTACK, missions(after).getFirst().type());

        // Too little bread is refused as a whole: nothing is taken and the player is told what is needed.
        DIALOGUES.selectAnswer(victim, after, "occult_favor_pending", "accept");
        // This after-attack mission asks for 8 bread, so 5 falls short.
        ItemStack bread = new ItemStack(Items.BREAD, 5);
        after.setItemInHand(InteractionHand.MAIN_HAND, bread);
        assertTrue(victim.getInteractions().handle(after, "gift"));
        // A short gift is refused as a whole: the stack keeps all 5 and the mission stays
        // accepted.
        assertEquals(5, bread.getCount());
        assertTrue(lastMessage(after).startsWith("You need 8 "), lastMessage(after));
        assertTrue(missions(after).getFirst().isAccepted());
        // The vampire is removed so that it does not linger into later tests.
        vampire.discard();
    }
}
