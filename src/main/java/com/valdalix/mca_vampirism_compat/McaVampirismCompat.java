/*
 * Sets up the mod from its constructor, which runs once at load. It registers attachments, items,
 * workstations, capability and config-reload listeners, network payloads and the common config on
 * the mod bus. It hands the book-delivery service suppliers, registers traits and tooltips, and
 * puts the villager event handlers on the game bus. The static debugLog and verboseAiLog helpers
 * let other code log only when the matching config switch is on.
 */
package com.valdalix.mca_vampirism_compat;

import com.valdalix.mca_vampirism_compat.book.OccultVillageBookDeliveryService;
import com.valdalix.mca_vampirism_compat.capability.ModAttachments;
import com.valdalix.mca_vampirism_compat.capability.ModCapabilities;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.easyvillagers.McaEvTooltipIntegration;
import com.valdalix.mca_vampirism_compat.event.VampiricVillagerEvents;
import com.valdalix.mca_vampirism_compat.network.ModNetwork;
import com.valdalix.mca_vampirism_compat.registry.ModItems;
import com.valdalix.mca_vampirism_compat.registry.ModSpecialistWorkstations;
import com.valdalix.mca_vampirism_compat.service.McaVillageEffectBoundsService;
import com.valdalix.mca_vampirism_compat.trait.McaTraitBridge;
import com.mojang.logging.LogUtils;

import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

@Mod(McaVampirismCompat.MOD_ID)
public class McaVampirismCompat {
    public static final String MOD_ID = "mca_vamp_compat";
    public static final String LEGACY_DATA_NAMESPACE = "mca_vampirism_compat";

    public static final String VERSION = "2.3.0";
    /**
     * Built from VERSION, so the build marker always starts with the same version string that the
     * first log line prints.
     */
    public static final String BUILD_MARKER = VERSION + "-neoforge-1.21.1-mca-7.7.36-vampirism-1.10.13";

    public static final Logger LOGGER = LogUtils.getLogger();

    public McaVampirismCompat(IEventBus modBus, ModContainer modContainer) {
        LOGGER.info("[MCA Reborn x Vampirism Compat] MOD LOADED - version {}", VERSION);
        LOGGER.info("[MCA Reborn x Vampirism Compat] BUILD_MARKER = {}", BUILD_MARKER);

        // These deferred registers must be on the mod bus before registry events fire, which is
        // why they run first in the constructor.
        ModAttachments.register(modBus);
        ModItems.register(modBus);
        ModSpecialistWorkstations.register(modBus);
        modBus.addListener(this::registerCapabilities);
        modBus.addListener(this::onCommonConfigReloading);
        modBus.addListener(ModNetwork::registerPayloads);

        // The config is registered before the suppliers below, but those suppliers are method
        // references and lambdas. They read config values and items only when called later, not
        // during construction.
        modContainer.registerConfig(ModConfig.Type.COMMON, McaVampirismCompatConfig.SPEC, "mca_vamp_compat-common.toml");
        OccultVillageBookDeliveryService.setEnabledSupplier(McaVampirismCompatConfig::giveOccultArtsBookOnSpecialVillageDiscovery);
        OccultVillageBookDeliveryService.setBookStackSupplier(() -> new ItemStack(ModItems.BOOK_OCCULT_ARTS.get()));
        McaTraitBridge.registerTraits();
        McaEvTooltipIntegration.register();

        // Registering the class, not an instance, means only its static event-subscriber methods
        // receive events.
        NeoForge.EVENT_BUS.register(VampiricVillagerEvents.class);
    }

    private void registerCapabilities(RegisterCapabilitiesEvent event) {
        ModCapabilities.register(event);
    }

    private void onCommonConfigReloading(ModConfigEvent.Reloading event) {
        // Reload events fire for any config type. Only a COMMON reload re-evaluates tracked
        // totems, because their bounds come from common settings.
        if (event.getConfig().getType() == ModConfig.Type.COMMON) {
            McaVillageEffectBoundsService.refreshTrackedTotems();
        }
    }

    public static void debugLog(String message, Object... args) {
        if (McaVampirismCompatConfig.enableDebugLogs()) {
            // The prefix is concatenated into the format string, so any {} placeholders in message
            // are still filled from args. The config switch is checked on every call, so toggling
            // it takes effect without a restart.
            LOGGER.info("[MCA Reborn x Vampirism Compat Debug] " + message, args);
        }
    }

    public static void verboseAiLog(String message, Object... args) {
        if (McaVampirismCompatConfig.enableVerboseAiDebugLogs()) {
            LOGGER.info("[MCA Reborn x Vampirism Compat Debug] " + message, args);
        }
    }
}
