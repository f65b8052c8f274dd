/*
 * Registers a serializable entity data attachment holding a VampiricVillagerState, which is built
 * with its no-argument constructor the first time an entity's data is read. register must be
 * called with the mod event bus so the deferred register adds the type to the attachment registry.
 */
package com.valdalix.mca_vampirism_compat.capability;

import com.valdalix.mca_vampirism_compat.VampiricVillagerState;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class ModAttachments {
    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS = DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "mca_vampirism_compat");

    public static final DeferredHolder<AttachmentType<?>, AttachmentType<VampiricVillagerState>> VAMPIRIC_VILLAGER = ATTACHMENTS.register(
            "vampiric_villager",
            () -> AttachmentType.serializable(VampiricVillagerState::new).build()
    );

    private ModAttachments() {}

    public static void register(IEventBus modBus) {
        ATTACHMENTS.register(modBus);
    }
}
