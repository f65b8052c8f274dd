/*
 * Checks werewolf infection of MCA villagers with the werewolf duration and chance settings
 * changed through JobTestSupport.setConfig, each restored in a finally block. The first test shows
 * that hits from a werewolf in human form do nothing and hits in beast form apply the
 * lupus_sanguinem effect. When the timer ends, the villager becomes a werewolf as the same entity
 * object, and a render pass draws the ears-and-claws layer with the vertex counts the ears setting
 * allows. The second test shows that the hunter trait blocks infection unless the immunity setting
 * is off, and that gaining the trait while infected cancels the conversion.
 */
package com.valdalix.mca_vampirism_compat.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.valdalix.mca_vampirism_compat.JobTestSupport;
import com.valdalix.mca_vampirism_compat.capability.ModCapabilities;
import com.valdalix.mca_vampirism_compat.trait.McaTraitBridge;
import de.teamlapen.werewolves.api.entities.werewolf.TransformType;
import de.teamlapen.werewolves.api.entities.werewolf.WerewolfForm;
import de.teamlapen.werewolves.entities.player.werewolf.WerewolfPlayer;
import java.lang.reflect.Method;
import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import org.junit.jupiter.api.Test;

/** A transformed werewolf's hit infects an MCA villager, who turns werewolf in place and shows ears and claws. */
class WerewolfJobTest {
    /**
     * Config key for how many ticks an infection lasts; both tests set it to 20 and restore it
     * afterwards.
     */
    private static final String DURATION = "werewolf.werewolfVillagerInfectionDurationTicks";

    /**
     * Looks the werewolves mod's lupus_sanguinem effect up by id on each call and wraps it as a
     * holder for hasEffect.
     */
    private static Holder<MobEffect> lupus() {
        return BuiltInRegistries.MOB_EFFECT.wrapAsHolder(
                BuiltInRegistries.MOB_EFFECT.get(ResourceLocation.fromNamespaceAndPath("werewolves", "lupus_sanguinem")));
    }

    /** Renders the villager with its renderer; the vertices the ears-and-claws layer drew. */
    private static int layerVertices(VillagerEntityMCA villager) {
        @SuppressWarnings("unchecked")
        var renderer = (LivingEntityRenderer<VillagerEntityMCA, ?>) Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(villager);
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        renderer.render(villager, villager.getYRot(), 0.0F, new PoseStack(), buffers, 0xF000F0);
        // Only the buffer for the cutout, no-cull render type with the gray wool texture is
        // counted, which keeps vertices from the villager's other layers out.
        var layer = buffers.buffers().get(RenderType.entityCutoutNoCull(
                ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/gray_wool.png")));
        // No buffer for that render type means the layer drew nothing, counted as 0.
        return layer == null ? 0 : layer.vertices().size();
    }

    /**
     * Joins the player one block east of the villager, gives them the werewolf faction and
     * switches to beast form; the result of switchForm is not checked here.
     */
    private static ServerPlayer transformedWerewolf(String name, VillagerEntityMCA near) throws Exception {
        ServerPlayer wolf = JobTestSupport.joinPlayer(name, near.getX() + 1, near.getY(), near.getZ());
        JobTestSupport.setFaction(wolf, "werewolves:werewolf");
        WerewolfPlayer.get(wolf).switchForm(WerewolfForm.BEAST);
        return wolf;
    }

    @Test
    void transformedWerewolfHitInfectsAndTheTimerConvertsInPlace() throws Exception {
        // setConfig returns the previous value, which the outer finally block puts back even when
        // an assertion fails.
        Object duration = JobTestSupport.setConfig(DURATION, 20); // the shortest infection the config allows
        try {
            VillagerEntityMCA villager = JobTestSupport.spawnVillager();
            ServerPlayer wolf = JobTestSupport.joinPlayer("J12Wolf", villager.getX() + 1, villager.getY(), villager.getZ());
            JobTestSupport.setFaction(wolf, "werewolves:werewolf");

            // Before any infection the layer draws no vertices.
            assertEquals(0, layerVertices(villager));
            // In human form the hits do nothing; transformed, one of the hits infects (the chance is rolled per hit).
            for (int i = 0; i < 10; i++) {
                villager.hurt(wolf.damageSources().mobAttack(wolf), 0.01F);
            }
            assertFalse(villager.hasEffect(lupus()));
            assertTrue(WerewolfPlayer.get(wolf).switchForm(WerewolfForm.BEAST));
            // At most 60 hits, stopping at the first one after which the effect is present.
            for (int i = 0; i < 60 && !villager.hasEffect(lupus()); i++) {
                villager.hurt(wolf.damageSources().mobAttack(wolf), 0.01F);
            }
            assertTrue(villager.hasEffect(lupus()));
            assertTrue(ModCapabilities.get(villager).orElseThrow().isWerewolfInfected());

            // 21 ticks is one more than the 20-tick duration set above.
            JobTestSupport.tick(21);
            assertFalse(villager.hasEffect(lupus()));
            assertTrue(McaTraitBridge.hasWerewolfTrait(villager));
            assertTrue(McaWerewolfStateService.isWerewolf(villager));
            assertTrue(ModCapabilities.get(villager).orElseThrow().isWerewolfAppearanceApplied());
            // The level still returns this very object for its id, so the conversion kept the
            // entity rather than replacing it.
            assertSame(villager, villager.level().getEntity(villager.getId()));

            // Werewolves' own faction mark and transformation keep the MCA villager.
            Method mark = villager.getClass().getMethod("setWerewolfFaction", boolean.class);
            // Both methods are looked up by name on the villager's runtime class and called
            // through reflection.
            mark.invoke(villager, true);
            Method transform = villager.getClass().getMethod("transformToWerewolf", TransformType.class);
            assertSame(villager, transform.invoke(villager, TransformType.FULL_MOON));
            assertFalse(villager.isRemoved());

            // The renderer's ears-and-claws layer draws the werewolf villager: four ear boxes and six claws of 24
            // vertices each, and only the claws when the config turns the ears off.
            assertEquals((4 + 6) * 24, layerVertices(villager));
            Object ears = JobTestSupport.setConfig("werewolf.werewolfVillagerEarsEnabled", false);
            try {
                // 6 * 24 = 144 vertices: the claws alone.
                assertEquals(6 * 24, layerVertices(villager));
            } finally {
                JobTestSupport.setConfig("werewolf.werewolfVillagerEarsEnabled", ears);
            }
        } finally {
            JobTestSupport.setConfig(DURATION, duration);
        }
    }

    @Test
    void hunterVillagersAreNotInfectedAndBecomingHunterEndsTheInfection() throws Exception {
        // A bite chance of 1.0 lets a single hit decide each case below instead of a loop of hits.
        Object chance = JobTestSupport.setConfig("werewolf.werewolfConversionChanceOnBite", 1.0D);
        Object duration = JobTestSupport.setConfig(DURATION, 20);
        try {
            VillagerEntityMCA hunter = JobTestSupport.spawnVillager();
            JobTestSupport.editTraits(hunter, "vampirism_mca_compat:hunter");
            ServerPlayer wolf = transformedWerewolf("J12WolfB", hunter);
            hunter.hurt(wolf.damageSources().mobAttack(wolf), 0.01F);
            // With immunity at its configured value, the hunter trait keeps the effect off.
            assertFalse(hunter.hasEffect(lupus()));

            // With hunter immunity switched off in the config, a bitten hunter turns werewolf when the timer runs out.
            Object immune = JobTestSupport.setConfig("hunter.hunterVillagersImmuneToWerewolfTransformation", false);
            try {
                hunter.hurt(wolf.damageSources().mobAttack(wolf), 0.01F);
                assertTrue(hunter.hasEffect(lupus()));
                JobTestSupport.tick(21);
                assertTrue(McaWerewolfStateService.isWerewolf(hunter));
            } finally {
                JobTestSupport.setConfig("hunter.hunterVillagersImmuneToWerewolfTransformation", immune);
            }

            VillagerEntityMCA villager = JobTestSupport.spawnVillager();
            ServerPlayer other = transformedWerewolf("J12WolfC", villager);
            villager.hurt(other.damageSources().mobAttack(other), 0.01F);
            assertTrue(villager.hasEffect(lupus()));
            // The trait is given after the bite while the effect is still on; after the timer the
            // effect, the infection flag and werewolf state must all be absent.
            JobTestSupport.editTraits(villager, "vampirism_mca_compat:hunter");
            JobTestSupport.tick(21);
            assertFalse(villager.hasEffect(lupus()));
            assertFalse(ModCapabilities.get(villager).orElseThrow().isWerewolfInfected());
            assertFalse(McaWerewolfStateService.isWerewolf(villager));
        } finally {
            JobTestSupport.setConfig("werewolf.werewolfConversionChanceOnBite", chance);
            JobTestSupport.setConfig(DURATION, duration);
        }
    }
}
