/*
 * Spawns hunter or vampire MCA villagers and players of set factions, then ticks the level and
 * reads targets, hits and move states. The first test shows a left-handed hunter guard picking a
 * vampire villager over a closer vampire player and hitting with a hunter weapon held in the off
 * hand. The second covers fighting back when hit, stay and follow orders that keep a hunter from
 * starting fights, and the relationship option that spares a befriended player or a family member
 * until that player strikes first. The third shows two night bites near a villager switching it
 * into defensive mode. Config and day time are restored in finally blocks.
 */
package com.valdalix.mca_vampirism_compat.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdalix.mca_vampirism_compat.JobTestSupport;
import com.valdalix.mca_vampirism_compat.capability.ModCapabilities;
import com.valdalix.mca_vampirism_compat.trait.McaTraitBridge;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.MoveState;
import net.conczin.mca.entity.ai.Traits;
import net.conczin.mca.registry.ProfessionsMCA;
import net.conczin.mca.server.world.data.FamilyTree;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import org.junit.jupiter.api.Test;

/** Faction villagers pick targets by priority, fight with the mod's melee goal, respect relations and orders. */
class FactionCombatJobTest {
    /**
     * Creates a hunter when the flag is true and a vampire otherwise, then reconciles the traits
     * so the faction state applies.
     */
    private static VillagerEntityMCA villager(boolean hunter) throws Exception {
        VillagerEntityMCA villager = JobTestSupport.spawnVillager();
        if (hunter) {
            McaTraitBridge.addHunterTrait(villager);
        } else {
            McaTraitBridge.addVampireTrait(villager);
        }
        McaEditorTraitSyncService.reconcileEditedTraits(villager);
        return villager;
    }

    /**
     * Moves the entity dx blocks along x from the anchor, at the anchor's height.
     */
    private static void near(Entity entity, Entity anchor, double dx) {
        entity.moveTo(anchor.getX() + dx, anchor.getY(), anchor.getZ());
    }

    @Test
    void hunterPrefersVampireVillagerAndStrikesWithDominantHandWeapon() throws Exception {
        VillagerEntityMCA hunter = villager(true);
        // A left-handed villager's dominant hand is the off hand, which the hit check below relies
        // on.
        hunter.getTraits().addTrait(Traits.LEFT_HANDED);
        hunter.setVillagerData(hunter.getVillagerData().setProfession(ProfessionsMCA.GUARD));
        // The vampire player stands 3 blocks away and the vampire villager 5, so the hunter picks
        // the farther villager by priority, not by distance.
        ServerPlayer vampirePlayer = JobTestSupport.joinPlayer("J10Vamp", hunter.getX() + 3, hunter.getY(), hunter.getZ());
        JobTestSupport.setFaction(vampirePlayer, "vampirism:vampire");
        VillagerEntityMCA vampire = villager(false);
        near(vampire, hunter, 5);

        // Each hit the hunter lands: the arm it swings and what that hand holds.
        List<String> hits = new ArrayList<>();
        // Records, for each hit whose source is the hunter, the arm being swung and the item id in
        // that hand.
        Consumer<LivingIncomingDamageEvent> listener = event -> {
            if (event.getSource().getEntity() == hunter) {
                hits.add(hunter.swingingArm + " " + BuiltInRegistries.ITEM.getKey(hunter.getItemInHand(hunter.swingingArm).getItem()));
            }
        };
        NeoForge.EVENT_BUS.addListener(listener);
        float vampireHealth = vampire.getHealth();
        try {
            // 100 ticks (five seconds) is time for the hunter to pick its target, close in and
            // strike.
            JobTestSupport.tick(100);
        } finally {
            NeoForge.EVENT_BUS.unregister(listener);
        }
        assertSame(vampire, hunter.getTarget());
        assertTrue(vampire.getHealth() < vampireHealth);
        assertFalse(hits.isEmpty());
        for (String hit : hits) {
            // Every hit must come from the off hand holding a pitchfork or a stake; the failing
            // hit is shown as the message.
            assertTrue(hit.equals("OFF_HAND vampirism:pitchfork") || hit.equals("OFF_HAND vampirism:stake"), hit);
        }
    }

    @Test
    void retaliationRelationsAndOrders() throws Exception {
        // A vampire villager hit by a human fights back.
        VillagerEntityMCA vampire = villager(false);
        ServerPlayer human = JobTestSupport.joinPlayer("J10Human", vampire.getX() + 2, vampire.getY(), vampire.getZ());
        // A human standing nearby for 30 ticks does not make the vampire pick a target.
        JobTestSupport.tick(30);
        assertNull(vampire.getTarget());
        // One point of player-attack damage is enough to make the vampire fight back on the next
        // tick.
        vampire.hurt(human.damageSources().playerAttack(human), 1.0F);
        JobTestSupport.tick(1);
        assertSame(human, vampire.getTarget());

        // A hunter ordered to stay keeps still and does not pick a fight with a vampire player.
        VillagerEntityMCA staying = villager(true);
        ServerPlayer vampirePlayer = JobTestSupport.joinPlayer("J10Vamp2", staying.getX() + 3, staying.getY(), staying.getZ());
        JobTestSupport.setFaction(vampirePlayer, "vampirism:vampire");
        ServerPlayer hunterPlayer = JobTestSupport.joinPlayer("J10Hunter", staying.getX() - 3, staying.getY(), staying.getZ());
        JobTestSupport.setFaction(hunterPlayer, "vampirism:hunter");
        // handle returns true when the interaction is accepted.
        assertTrue(staying.getInteractions().handle(hunterPlayer, "stay"));
        JobTestSupport.tick(60);
        assertNull(staying.getTarget());
        assertEquals(MoveState.STAY, staying.getVillagerBrain().getMoveState());
        // Told to follow, it walks after its player and still leaves the vampire alone.
        assertTrue(staying.getInteractions().handle(hunterPlayer, "follow"));
        // Moving the player 10 blocks away gives the follow order a gap to close.
        hunterPlayer.moveTo(staying.getX() - 10, staying.getY(), staying.getZ());
        double distance = Math.sqrt(staying.distanceToSqr(hunterPlayer));
        JobTestSupport.tick(60);
        assertNull(staying.getTarget());
        assertEquals(MoveState.FOLLOW, staying.getVillagerBrain().getMoveState());
        // The hunter must have closed more than 3 blocks of the gap within 60 ticks.
        assertTrue(Math.sqrt(staying.distanceToSqr(hunterPlayer)) < distance - 3);

        // With relationships respected, a befriended vampire player is not attacked and is told so.
        Object old = JobTestSupport.setConfig("mca_commands.respectMcaRelationshipsInCombat", true);
        try {
            VillagerEntityMCA hunter = villager(true);
            ServerPlayer friend = JobTestSupport.joinPlayer("J10Friend", hunter.getX() + 3, hunter.getY(), hunter.getZ());
            JobTestSupport.setFaction(friend, "vampirism:vampire");
            // 100 hearts make the vampire player a friend, so with the option on the hunter leaves
            // them alone.
            hunter.getVillagerBrain().rewardHearts(friend, 100);
            JobTestSupport.tick(60);
            assertNull(hunter.getTarget());
            // Right-clicking the hunter is what brings the "protected" message to the friend; the
            // message list is printed if the check fails.
            friend.interactOn(hunter, InteractionHand.MAIN_HAND);
            assertTrue(friend.getReceivedMessages().contains(Component.translatable("mca_vamp_compat.relationship.protected")),
                    friend.getReceivedMessages().toString());
            // Nor is the hunter's own son, a vampire.
            VillagerEntityMCA father = villager(true);
            VillagerEntityMCA son = villager(false);
            near(son, father, 3);
            FamilyTree tree = FamilyTree.get(JobTestSupport.level());
            // The son gets a random unknown mother and the hunter as father, so the family tree
            // links the two.
            tree.getOrCreate(son.getUUID()).assignParents(tree.getOrCreate(UUID.randomUUID()), tree.getOrCreate(father.getUUID()));
            JobTestSupport.tick(60);
            assertNull(father.getTarget());
            // A friend who strikes first is fought back.
            hunter.hurt(friend.damageSources().playerAttack(friend), 1.0F);
            JobTestSupport.tick(1);
            assertSame(friend, hunter.getTarget());
        } finally {
            JobTestSupport.setConfig("mca_commands.respectMcaRelationshipsInCombat", old);
        }
    }

    @Test
    void vampireBitesInAVillageStartDefensiveMode() throws Exception {
        // Bites always infect, temporary defensive mode is on, and it is not limited to hunter
        // villages.
        Object oldChance = JobTestSupport.setConfig("vampire.conversionChanceOnBite", 1.0);
        Object oldTemporary = JobTestSupport.setConfig("hunter.enableTemporaryDefensiveMode", true);
        Object oldOnlyHunter = JobTestSupport.setConfig("hunter.defensiveModeOnlyInHunterVillages", false);
        long oldTime = JobTestSupport.level().getDayTime();
        try {
            JobTestSupport.level().setDayTime(18000);
            VillagerEntityMCA watcher = JobTestSupport.spawnVillager();
            // Two victims stand 3 and then 4 blocks from the watcher, each bitten by a vampire
            // villager one block away, so the watcher sees two infections.
            for (int i = 0; i < 2; i++) {
                VillagerEntityMCA victim = JobTestSupport.spawnVillager();
                near(victim, watcher, 3 + i);
                VillagerEntityMCA biter = villager(false);
                near(biter, victim, 1);
                biter.doHurtTarget(victim); // a night bite: infection, not damage
            }
            assertTrue(ModCapabilities.get(watcher).orElseThrow().isDefensiveMode());
            assertEquals(McaSpecialVillagerType.DEFENSIVE, McaSpecialVillagerClassifier.classify(watcher));
        } finally {
            JobTestSupport.level().setDayTime(oldTime);
            JobTestSupport.setConfig("hunter.defensiveModeOnlyInHunterVillages", oldOnlyHunter);
            JobTestSupport.setConfig("hunter.enableTemporaryDefensiveMode", oldTemporary);
            JobTestSupport.setConfig("vampire.conversionChanceOnBite", oldChance);
        }
    }
}
