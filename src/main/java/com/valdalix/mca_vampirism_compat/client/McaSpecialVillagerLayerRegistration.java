/*
 * Adds a LayerMcaWerewolfParts render layer to each MCA villager renderer when the client builds
 * its entity renderers, listening on the mod event bus on the client side only. addLayers collects
 * the distinct villager entity types from the Gender values, and addLayer fetches each one's
 * renderer and attaches the layer.
 */
package com.valdalix.mca_vampirism_compat.client;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;

import java.util.Arrays;

import net.conczin.mca.client.model.VillagerEntityModelMCA;
import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.relationship.Gender;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

@EventBusSubscriber(modid = "mca_vamp_compat", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class McaSpecialVillagerLayerRegistration {
    private McaSpecialVillagerLayerRegistration() {}

    @SubscribeEvent
    public static void addLayers(EntityRenderersEvent.AddLayers event) {
        // Every MCA villager entity type needs the layer, or that villager type shows no werewolf
        // parts. Gender values share entity types, so each type gets the layer once.
        Arrays.stream(Gender.values()).map(Gender::getVillagerType).distinct().forEach(type -> addLayer(event, type));
    }

    /**
     * A renderer that is absent or is not a LivingEntityRenderer fails the instanceof check and is
     * skipped without logging. The unchecked cast assumes the renderer's model is a
     * VillagerEntityModelMCA, which the layer needs for the head and arm parts.
     */
    private static void addLayer(EntityRenderersEvent.AddLayers event, EntityType<VillagerEntityMCA> entityType) {
        EntityRenderer<? extends VillagerEntityMCA> renderer = event.getRenderer(entityType);
        if (renderer instanceof LivingEntityRenderer<?, ?> livingRenderer) {
            @SuppressWarnings("unchecked")
            LivingEntityRenderer<VillagerEntityMCA, VillagerEntityModelMCA<VillagerEntityMCA>> typedRenderer =
                    (LivingEntityRenderer<VillagerEntityMCA, VillagerEntityModelMCA<VillagerEntityMCA>>) livingRenderer;
            // The layer keeps this renderer as its parent and reads the parent model's parts each
            // frame, so it follows the current animation pose.
            typedRenderer.addLayer(new LayerMcaWerewolfParts(typedRenderer));
            McaVampirismCompat.debugLog("[WEREWOLF-APPEARANCE] layer registered renderer={} entityType={}",
                    typedRenderer.getClass().getName(),
                    entityType);
        }
    }
}
