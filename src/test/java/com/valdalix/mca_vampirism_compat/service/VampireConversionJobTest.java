/*
 * Drives Vampirism's own infection path on MCA villagers. It checks the result through the mod's
 * capability state, MCA traits, genetics and attributes. A helper joins a player one block from a
 * villager and sets its faction to Vampirism's vampire, so the player can act as biter. The first
 * test cuts the sanguinare duration to 20 ticks, so waiting 30 ticks lets it run out. The second
 * reads blood values and checks hunter resistance without waiting. Config changes are restored in
 * finally blocks, innermost first.
 */
package com.valdalix.mca_vampirism_compat.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdalix.mca_vampirism_compat.JobTestSupport;
import com.valdalix.mca_vampirism_compat.VampiricVillagerState;
import com.valdalix.mca_vampirism_compat.capability.ModCapabilities;
import com.valdalix.mca_vampirism_compat.util.VampirismEffectCompat;

import de.teamlapen.vampirism.core.ModEffects;
import de.teamlapen.vampirism.entity.ExtendedCreature;
import de.teamlapen.vampirism.entity.player.vampire.VampirePlayer;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.Genetics;
import net.conczin.mca.entity.ai.Traits;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.Test;

/** Sanguinare running out on an MCA villager converts it in place (ExtendedCreatureMixin). */
class VampireConversionJobTest {
    private static ServerPlayer vampirePlayerNextTo(String name, VillagerEntityMCA villager) throws Exception {
        ServerPlayer player = JobTestSupport.joinPlayer(name, villager.getX() + 1, villager.getY(), villager.getZ());
        JobTestSupport.setFaction(player, "vampirism:vampire");
        return player;
    }

    @Test
    void infectedMcaVillagerTurnsVampireInPlace() throws Exception {
        Object oldDuration = JobTestSupport.setConfig("vampire.playerSanguinareDurationTicks", 20);
        try {
            VillagerEntityMCA villager = JobTestSupport.spawnVillager();
            VampirePlayer biter = VampirePlayer.get(vampirePlayerNextTo("Sire", villager));
            // Skin gene and max health are captured before infection so the later checks can show
            // that both changed.
            float skin = villager.getGenetics().getGene(Genetics.SKIN);
            double maxHealth = villager.getAttributeValue(Attributes.MAX_HEALTH);

            // Vampirism's infect action; the Sanguinare then runs out and Vampirism calls makeVampire.
            assertTrue(ExtendedCreature.get(villager).tryInfect(biter));
            JobTestSupport.tick(30);

            assertFalse(villager.hasEffect(VampirismEffectCompat.sanguinare()));
            // Looking the entity up by id and checking isRemoved shows that the converted villager
            // is the same object, not a new entity.
            assertSame(villager, villager.level().getEntity(villager.getId()));
            assertFalse(villager.isRemoved());
            VampiricVillagerState state = ModCapabilities.get(villager).orElseThrow();
            assertTrue(state.isConverted());
            assertTrue(villager.getTraits().hasTrait(Traits.get(ResourceLocation.parse("vampirism_mca_compat:vampire")).orElseThrow()));
            assertTrue(state.isVampireAppearanceApplied());
            assertEquals(0xFFFF0000, villager.getEyeDye());
            assertTrue(villager.getGenetics().getGene(Genetics.SKIN) != skin);
            assertTrue(villager.getAttributeValue(Attributes.MAX_HEALTH) > maxHealth);

            // Without a snapshot (preservation off) the pale skin is applied once; later syncs keep that tone.
            Object oldPreserve = JobTestSupport.setConfig("vampire.preserveOriginalAppearanceForCure", false);
            try {
                VillagerEntityMCA pale = JobTestSupport.spawnVillager();
                // Melanin starts at a known 0.9. After conversion it must read 0.74 within 1e-4,
                // and 60 more ticks must leave that value exactly unchanged.
                pale.getGenetics().setGene(Genetics.MELANIN, 0.9F);
                assertTrue(ExtendedCreature.get(pale).tryInfect(biter));
                JobTestSupport.tick(30);
                assertTrue(ModCapabilities.get(pale).orElseThrow().isVampireAppearanceApplied());
                float melanin = pale.getGenetics().getGene(Genetics.MELANIN);
                assertEquals(0.74F, melanin, 1.0E-4F);
                JobTestSupport.tick(60);
                assertEquals(melanin, pale.getGenetics().getGene(Genetics.MELANIN));
            } finally {
                JobTestSupport.setConfig("vampire.preserveOriginalAppearanceForCure", oldPreserve);
            }

            // Now a vampire: no longer bitten or infected by Vampirism's vampires.
            ExtendedCreature creature = ExtendedCreature.get(villager);
            assertFalse(creature.canBeBitten(biter));
            assertEquals(0, creature.onBite(biter));
            assertFalse(creature.canBeInfected(biter));
        } finally {
            JobTestSupport.setConfig("vampire.playerSanguinareDurationTicks", oldDuration);
        }
    }

    @Test
    void bloodIsRepairedAndHuntersResist() throws Exception {
        VillagerEntityMCA human = JobTestSupport.spawnVillager();
        ServerPlayer player = vampirePlayerNextTo("HunterBiter", human);
        VampirePlayer biter = VampirePlayer.get(player);
        ExtendedCreature humanCreature = ExtendedCreature.get(human);
        assertTrue(humanCreature.canBeBitten(biter));
        // A human villager holds 15 blood. One bite by the vampire player takes 5, leaving 10.
        assertEquals(15, humanCreature.getMaxBlood());
        assertEquals(5, humanCreature.onBite(biter));
        assertEquals(10, humanCreature.getBlood());

        VillagerEntityMCA hunter = JobTestSupport.spawnVillager();
        hunter.getTraits().addTrait(Traits.get(ResourceLocation.parse("vampirism_mca_compat:hunter")).orElseThrow());
        ExtendedCreature hunterCreature = ExtendedCreature.get(hunter);
        assertFalse(hunterCreature.canBeInfected(biter));
        assertFalse(hunterCreature.tryInfect(biter));
        // The failed infection attempt poisons the player who tried. makeVampire on the hunter
        // then returns null and leaves the capability unconverted, so neither route turns a
        // hunter.
        assertTrue(player.hasEffect(VampirismEffectCompat.holder(ModEffects.POISON.get())));
        assertNull(hunterCreature.makeVampire());
        assertFalse(ModCapabilities.get(hunter).orElseThrow().isConverted());
    }
}
