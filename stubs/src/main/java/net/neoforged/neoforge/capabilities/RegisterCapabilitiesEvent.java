// Stand-in for NeoForge's RegisterCapabilitiesEvent: fired on the mod buses so mods attach capability providers to entity types.
package net.neoforged.neoforge.capabilities;

import java.util.Objects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterCapabilitiesEvent extends Event implements IModBusEvent {
    @SuppressWarnings("unchecked")
    public <T, C, E extends Entity> void registerEntity(EntityCapability<T, C> capability, EntityType<E> entityType,
            ICapabilityProvider<? super E, C, T> provider) {
        Objects.requireNonNull(entityType, "entityType");
        Objects.requireNonNull(provider, "provider");
        capability.addProvider(entityType, (entity, context) -> ((ICapabilityProvider<Entity, C, T>) provider).getCapability(entity, context));
    }
}
