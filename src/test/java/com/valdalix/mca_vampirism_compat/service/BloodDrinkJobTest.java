/*
 * Checks how a vampire player's bite on MCA villagers plays out through Vampirism's own bite path.
 * Four cases run in turn: a plain villager is infected, an MCA vampire cannot be bitten, a
 * hunter's blood poisons the biter, and a ranked Bloodlines Bloodknight can feed on a weakened
 * vampire. The player joins as a vampire next to each villager in turn. The bite-conversion chance
 * is forced to 1.0 and restored in the finally block.
 */
package com.valdalix.mca_vampirism_compat.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.thedrofdoctoring.bloodlines.Bloodlines;
import com.thedrofdoctoring.bloodlines.capabilities.bloodlines.BloodlineManager;
import com.thedrofdoctoring.bloodlines.capabilities.bloodlines.vamp.BloodlineBloodknight;
import com.thedrofdoctoring.bloodlines.skills.BloodlineSkills;
import com.valdalix.mca_vampirism_compat.JobTestSupport;
import com.valdalix.mca_vampirism_compat.capability.ModCapabilities;
import com.valdalix.mca_vampirism_compat.util.VampirismEffectCompat;

import de.teamlapen.vampirism.api.entity.player.vampire.IVampirePlayer.BITE_TYPE;
import de.teamlapen.vampirism.core.ModEffects;
import de.teamlapen.vampirism.entity.ExtendedCreature;
import de.teamlapen.vampirism.entity.player.vampire.VampirePlayer;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.Traits;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;

import org.junit.jupiter.api.Test;

/** A vampire player bites MCA villagers through Vampirism's bite, which fires BloodDrinkEvent. */
class BloodDrinkJobTest {
    /**
     * Looks the trait up under the mod's namespace; orElseThrow fails the test at once if that
     * trait id is not registered.
     */
    private static VillagerEntityMCA villagerWithTrait(String trait) throws Exception {
        VillagerEntityMCA villager = JobTestSupport.spawnVillager();
        villager.getTraits().addTrait(Traits.get(ResourceLocation.parse("vampirism_mca_compat:" + trait)).orElseThrow());
        return villager;
    }

    /**
     * Puts the player one block east of the villager so it is in bite range, then returns
     * Vampirism's vampire view of that player.
     */
    private static VampirePlayer nextTo(ServerPlayer player, VillagerEntityMCA villager) {
        player.moveTo(villager.getX() + 1, villager.getY(), villager.getZ());
        return VampirePlayer.get(player);
    }

    @Test
    void vampirePlayerDrinksFromMcaVillagers() throws Exception {
        // A chance of 1.0 makes every bite infect, so the Sanguinare check below is certain.
        Object oldChance = JobTestSupport.setConfig("vampire.conversionChanceOnBite", 1.0);
        try {
            VillagerEntityMCA human = JobTestSupport.spawnVillager();
            ServerPlayer player = JobTestSupport.joinPlayer("BloodDrinker", human.getX() + 1, human.getY(), human.getZ());
            JobTestSupport.setFaction(player, "vampirism:vampire");

            // Human: the drink infects with Sanguinare for the configured player duration.
            nextTo(player, human).biteEntity(human);
            MobEffectInstance sanguinare = human.getEffect(VampirismEffectCompat.sanguinare());
            assertNotNull(sanguinare);
            // 24000 ticks is 20 minutes at 20 ticks per second.
            assertEquals(24000, sanguinare.getDuration());
            // The mod's own capability records the infection as well as the potion effect.
            assertTrue(ModCapabilities.get(human).orElseThrow().isInfected());

            // MCA vampire: no bite at all, and the player is told why.
            VillagerEntityMCA vampire = villagerWithTrait("vampire");
            int vampireBlood = ExtendedCreature.get(vampire).getBlood();
            VampirePlayer drinker = nextTo(player, vampire);
            // Just asking for the bite type already gives NONE and sends the player the "already
            // vampire" message checked next.
            assertEquals(BITE_TYPE.NONE, drinker.determineBiteType(vampire));
            assertEquals(Component.translatable("mca_vamp_compat.bite.already_vampire").getString(),
                    player.getReceivedMessages().getLast().getString());
            drinker.biteEntity(vampire);
            // The vampire's blood is unchanged after the bite attempt, so nothing was drunk.
            assertEquals(vampireBlood, ExtendedCreature.get(vampire).getBlood());

            // Hunter: poisonous blood, no infection.
            VillagerEntityMCA hunter = villagerWithTrait("hunter");
            nextTo(player, hunter).biteEntity(hunter);
            // The poison lands on the biting player, while the hunter villager gets no Sanguinare.
            assertTrue(player.hasEffect(VampirismEffectCompat.holder(ModEffects.POISON.get())));
            assertFalse(hunter.hasEffect(VampirismEffectCompat.sanguinare()));

            // A ranked Bloodknight feeds on a weakened MCA vampire, and Bloodlines counts it as vampire blood
            // (Feeding Frenzy), through the Bloodlines mixin the plugin picked.
            BloodlineManager bloodline = BloodlineManager.get(player);
            bloodline.setBloodline(new BloodlineBloodknight());
            // A quarter of max health counts as weakened.
            vampire.setHealth(vampire.getMaxHealth() * 0.25F);
            // Without a rank the Bloodknight still cannot bite, even against the weakened vampire.
            assertEquals(BITE_TYPE.NONE, drinker.determineBiteType(vampire));
            bloodline.setRank(1);
            // At rank 1 the same villager becomes a creature the player can drink from.
            assertEquals(BITE_TYPE.SUCK_BLOOD_CREATURE, drinker.determineBiteType(vampire));
            drinker.getSkillHandler().enableSkill(BloodlineSkills.BLOODKNIGHT_FEEDING_FRENZY_1.get(), true);
            drinker.biteEntity(vampire);
            assertTrue(player.hasEffect(Bloodlines.BLOOD_FRENZY));
            // Blood below max shows the feed really drew blood.
            assertTrue(ExtendedCreature.get(vampire).getBlood() < ExtendedCreature.get(vampire).getMaxBlood());
        } finally {
            JobTestSupport.setConfig("vampire.conversionChanceOnBite", oldChance);
        }
    }
}
