// Stand-in for NeoForge's NeoForgeRegistries: the registries NeoForge adds, entered into the root registry.
package net.neoforged.neoforge.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.attachment.AttachmentType;

public class NeoForgeRegistries {
    public static final Registry<AttachmentType<?>> ATTACHMENT_TYPES = create(Keys.ATTACHMENT_TYPES);

    private NeoForgeRegistries() {
    }

    private static <T> Registry<T> create(ResourceKey<Registry<T>> key) {
        Registry<T> registry = new MappedRegistry<>(key);
        // Entered into the root registry on class load; NeoForge adds it through NewRegistryEvent.
        BuiltInRegistries.REGISTRY.registerValue(key.location(), registry);
        return registry;
    }

    // Touching this class first makes sure NeoForge's own registries are in the root registry.
    static Registry<?> lookup(ResourceLocation registryName) {
        return BuiltInRegistries.REGISTRY.get(registryName);
    }

    public static final class Keys {
        public static final ResourceKey<Registry<AttachmentType<?>>> ATTACHMENT_TYPES =
                ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("neoforge", "attachment_types"));

        private Keys() {
        }
    }
}
