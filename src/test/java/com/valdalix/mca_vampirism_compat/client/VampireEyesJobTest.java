/*
 * Checks that MCA's villager renderer draws a vampire villager's eye vertices in opaque red while
 * a human villager keeps its dyed colour, and that turning the vampire-eyes config option off
 * makes the vampire's eyes follow the dye as well. eyeColours renders one villager into a fresh
 * buffer source and reads the colours from the buffer for MCA's eyes texture. The test dyes both
 * villagers the same, compares them, then flips the option inside try/finally so the old value is
 * put back even when an assertion fails.
 */
package com.valdalix.mca_vampirism_compat.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.valdalix.mca_vampirism_compat.JobTestSupport;

import de.teamlapen.vampirism.entity.ExtendedCreature;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

/** MCA's face layer draws a vampire villager's eyes red when the config allows; other eyes keep their colour. */
class VampireEyesJobTest {
    /**
     * Full-alpha ARGB red, which the vampire's eye vertices must carry.
     */
    private static final int RED = 0xFFFF0000;
    /**
     * No alpha byte here, so the drawn colour is expected as 0xFF000000 | BLUE = 0xFF2040FF: the
     * vertex colour gets full alpha while the dye value does not have it.
     */
    private static final int BLUE = 0x2040FF;

    /** The colours of the eye vertices MCA's renderer drew for the villager. */
    @SuppressWarnings("unchecked")
    private static Set<Integer> eyeColours(VillagerEntityMCA villager) {
        // The dispatcher returns a wildcard renderer, so this cast is unchecked; that is what the
        // SuppressWarnings covers.
        var renderer = (LivingEntityRenderer<VillagerEntityMCA, ?>) Minecraft.getInstance().getEntityRenderDispatcher()
                .getRenderer(villager);
        // A new buffer source on each call keeps vertices from an earlier villager's render out of
        // this one's buffer.
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        renderer.render(villager, villager.getYRot(), 0.0F, new PoseStack(), buffers, 0xF000F0);
        BufferBuilder eyes = buffers.buffers().get(RenderType.entityCutoutNoCull(
                ResourceLocation.fromNamespaceAndPath("mca", "skins/face/eyes.png")));
        List<BufferBuilder.Vertex> vertices = eyes.vertices();
        // Requiring exactly 8 vertices means an absent or doubled eye draw fails here instead of
        // yielding a misleading colour set.
        assertEquals(8, vertices.size());
        // Collapsing to a set means a one-element result proves every eye vertex shares that
        // colour.
        return vertices.stream().map(vertex -> vertex.color).collect(Collectors.toSet());
    }

    @Test
    void vampireEyesRenderRedWhenEnabled() throws Exception {
        VillagerEntityMCA human = JobTestSupport.spawnVillager();
        VillagerEntityMCA vampire = JobTestSupport.spawnVillager();
        ExtendedCreature.get(vampire).makeVampire();
        // Both get blue eyes in MCA's editor; the face layer still shows the vampire's red.
        for (VillagerEntityMCA villager : List.of(human, vampire)) {
            villager.setEyeDye(BLUE);
            villager.setEyeLeftDye(BLUE);
        }

        assertEquals(Set.of(RED), eyeColours(vampire));
        assertEquals(Set.of(0xFF000000 | BLUE), eyeColours(human));

        Object old = JobTestSupport.setConfig("vampire.vampireEyesEnabled", false);
        try {
            assertEquals(Set.of(0xFF000000 | BLUE), eyeColours(vampire));
        } finally {
            JobTestSupport.setConfig("vampire.vampireEyesEnabled", old);
        }
    }
}
