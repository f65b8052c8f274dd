/*
 * Drives the cure flows through real player right-clicks on MCA villagers. A villager bitten at
 * night is infected and then treated with milk. A vampire villager is given a weakness potion, a
 * golden apple and a garlic injection, in that order, after which a shortened cure runs. The
 * checks cover the messages, advancements, refused trades and attacks during the cure, and that
 * appearance, genes and max health come back as they were. A second test runs the same ingredients
 * on a werewolf villager. Day time and config values are restored in finally blocks, in reverse
 * order.
 */
package com.valdalix.mca_vampirism_compat.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdalix.mca_vampirism_compat.JobTestSupport;
import com.valdalix.mca_vampirism_compat.advancement.McaCompatAdvancements;
import com.valdalix.mca_vampirism_compat.trait.McaTraitBridge;
import com.valdalix.mca_vampirism_compat.util.VampirismEffectCompat;
import java.util.List;
import java.util.Optional;
import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.Genetics;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import org.junit.jupiter.api.Test;

/** Milk treats an early infection; weakness, golden apple and garlic injection cure a vampire villager. */
class CureJobTest {
    /**
     * getOrStartProgress creates an empty progress entry if the player has none, so an advancement
     * never granted reads as not done rather than failing.
     */
    private static boolean done(ServerPlayer player, ResourceLocation advancement) {
        return player.getAdvancements().getOrStartProgress(player.server.getAdvancements().get(advancement)).isDone();
    }

    /**
     * Matches any received message whose contents are translatable with this exact key, no matter
     * where it sits in the message list.
     */
    private static boolean shown(ServerPlayer player, String key) {
        return player.getReceivedMessages().stream()
                .anyMatch(m -> m.getContents() instanceof TranslatableContents t && t.getKey().equals(key));
    }

    /**
     * Puts the stack in the main hand and interacts with the villager, as a right-click would, so
     * all item handling goes through the normal interaction path.
     */
    private static void give(ServerPlayer player, VillagerEntityMCA villager, ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        player.interactOn(villager, InteractionHand.MAIN_HAND);
    }

    /**
     * A potion with no base potion and no colour, only a custom weakness effect lasting 4800 ticks
     * (four minutes).
     */
    private static ItemStack weaknessPotion() {
        ItemStack weakness = new ItemStack(Items.POTION);
        weakness.set(DataComponents.POTION_CONTENTS, new PotionContents(Optional.empty(), Optional.empty(),
                List.of(new MobEffectInstance(MobEffects.WEAKNESS, 4800))));
        return weakness;
    }

    /**
     * The ingredients are given in this order: weakness, then golden apple, then garlic injection.
     */
    private static void giveCureIngredients(ServerPlayer player, VillagerEntityMCA villager) {
        give(player, villager, weaknessPotion());
        give(player, villager, new ItemStack(Items.GOLDEN_APPLE));
        give(player, villager, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("vampirism:injection_garlic"))));
    }

    @Test
    void milkTreatsInfectionAndRitualCuresVampire() throws Exception {
        var level = JobTestSupport.level();
        long oldTime = level.getDayTime();
        Object oldChance = JobTestSupport.setConfig("vampire.conversionChanceOnBite", 1.0);
        // A 40 tick cure keeps the test short; the ticks below are counted against it.
        Object oldDuration = JobTestSupport.setConfig("vampire.vampireCureDurationTicks", 40);
        try {
            // A night bite infects a villager; milk treats it.
            level.setDayTime(18000);
            VillagerEntityMCA bitten = JobTestSupport.spawnVillager();
            VillagerEntityMCA biter = JobTestSupport.spawnVillager();
            biter.moveTo(bitten.getX() + 1, bitten.getY(), bitten.getZ());
            McaTraitBridge.addVampireTrait(biter);
            McaEditorTraitSyncService.reconcileEditedTraits(biter);
            biter.doHurtTarget(bitten);
            assertTrue(bitten.hasEffect(VampirismEffectCompat.sanguinare()));
            ServerPlayer healer = JobTestSupport.joinPlayer("J11Healer", bitten.getX() - 2, bitten.getY(), bitten.getZ());
            give(healer, bitten, new ItemStack(Items.MILK_BUCKET));
            assertFalse(bitten.hasEffect(VampirismEffectCompat.sanguinare()));
            // Treating the villager uses up the milk and leaves an empty bucket in the hand.
            assertTrue(healer.getMainHandItem().is(Items.BUCKET));
            assertTrue(shown(healer, "mca_vamp_compat.cure.infection_treated"));
            assertTrue(done(healer, McaCompatAdvancements.EARLY_INFECTION_TREATMENT));

            // A vampire villager gets the three cure ingredients.
            VillagerEntityMCA vampire = JobTestSupport.spawnVillager();
            // Appearance, genes and max health are recorded before the vampire trait is added, so
            // the end of the cure can be compared with them.
            int skin = vampire.getSkinDye();
            int eyes = vampire.getEyeDye();
            float melanin = vampire.getGenetics().getGene(Genetics.MELANIN);
            float skinGene = vampire.getGenetics().getGene(Genetics.SKIN);
            double maxHealth = vampire.getAttributeValue(Attributes.MAX_HEALTH);
            McaTraitBridge.addVampireTrait(vampire);
            McaEditorTraitSyncService.reconcileEditedTraits(vampire);
            ServerPlayer curer = JobTestSupport.joinPlayer("J11Curer", vampire.getX() - 2, vampire.getY(), vampire.getZ());
            giveCureIngredients(curer, vampire);
            assertTrue(shown(curer, "mca_vamp_compat.cure.started"));
            assertTrue(McaVampireCureService.isCuring(vampire));

            // While curing: no trade, no attack.
            ServerPlayer trader = JobTestSupport.joinPlayer("J11Trader", vampire.getX() + 2, vampire.getY(), vampire.getZ());
            // An emerald is a trade attempt, which is refused while the cure runs.
            give(trader, vampire, new ItemStack(Items.EMERALD));
            assertTrue(shown(trader, "mca_vamp_compat.cure.in_progress"));
            float traderHealth = trader.getHealth();
            assertFalse(vampire.doHurtTarget(trader));
            assertEquals(traderHealth, trader.getHealth());

            // After 20 of the 40 ticks the cure is still running; the next 40 take the total to
            // 60, past the duration.
            JobTestSupport.tick(20);
            assertTrue(McaVampireCureService.isCuring(vampire));
            JobTestSupport.tick(40);
            // Happy-villager particles sent to the curer mark the end of the cure.
            assertTrue(curer.getReceivedParticles().contains(ParticleTypes.HAPPY_VILLAGER));
            assertFalse(McaVampireCureService.isCuring(vampire));
            assertFalse(McaVampireStateService.isVampire(vampire));
            assertEquals(skin, vampire.getSkinDye());
            assertEquals(eyes, vampire.getEyeDye());
            assertEquals(melanin, vampire.getGenetics().getGene(Genetics.MELANIN));
            assertEquals(skinGene, vampire.getGenetics().getGene(Genetics.SKIN));
            assertEquals(maxHealth, vampire.getAttributeValue(Attributes.MAX_HEALTH));
            assertTrue(shown(curer, "mca_vamp_compat.cure.completed"));
            assertTrue(done(curer, McaCompatAdvancements.COMPLETE_CURE));
        } finally {
            level.setDayTime(oldTime);
            JobTestSupport.setConfig("vampire.vampireCureDurationTicks", oldDuration);
            JobTestSupport.setConfig("vampire.conversionChanceOnBite", oldChance);
        }
    }

    @Test
    void ritualCuresWerewolfVillager() throws Exception {
        // A 40 tick werewolf cure, so the 60 ticks run below are enough for it to finish.
        Object oldDuration = JobTestSupport.setConfig("werewolf.werewolfCureDurationTicks", 40);
        try {
            VillagerEntityMCA werewolf = JobTestSupport.spawnVillager();
            McaTraitBridge.addWerewolfTrait(werewolf);
            McaEditorTraitSyncService.reconcileEditedTraits(werewolf);
            assertTrue(McaWerewolfStateService.isWerewolf(werewolf));
            ServerPlayer curer = JobTestSupport.joinPlayer("J11WolfCurer", werewolf.getX() - 2, werewolf.getY(), werewolf.getZ());
            giveCureIngredients(curer, werewolf);
            assertTrue(shown(curer, "mca_vamp_compat.cure.werewolf.started"));
            JobTestSupport.tick(60);
            assertFalse(McaWerewolfStateService.isWerewolf(werewolf));
            assertTrue(shown(curer, "mca_vamp_compat.cure.werewolf.completed"));
        } finally {
            JobTestSupport.setConfig("werewolf.werewolfCureDurationTicks", oldDuration);
        }
    }
}
