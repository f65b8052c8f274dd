// Stand-in for Minecraft's MappedRegistry: the registry that holds what was registered, with an
// optional default entry, and that loads its vanilla content class on first read.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final String contentClass;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private boolean contentLoaded;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this(key, null, null);
    }

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, String defaultId, String contentClass) {
        this.key = key;
        this.defaultId = defaultId == null ? null : ResourceLocation.parse(defaultId);
        this.contentClass = contentClass;
    }

    /**
     * The content class is loaded once, on the first read, so its static registrations fill the
     * registry; Minecraft instead fills its registries during bootstrap and then freezes them.
     */
    private synchronized void loadContent() {
        if (contentLoaded) {
            return;
        }
        contentLoaded = true;
        if (contentClass != null) {
            try {
                Class.forName(contentClass, true, MappedRegistry.class.getClassLoader());
            } catch (ClassNotFoundException absent) {
                // no vanilla content class for this registry in the stand-ins
            }
        }
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public synchronized Holder.Reference<T> registerValue(ResourceLocation id, T value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + key.location());
        }
        Holder.Reference<T> holder = new Holder.Reference<>(ResourceKey.create(key, id), value);
        byId.put(id, holder);
        byValue.put(value, holder);
        return holder;
    }

    @Override
    public synchronized T get(ResourceLocation id) {
        loadContent();
        Holder.Reference<T> holder = id == null ? null : byId.get(id);
        if (holder == null && defaultId != null) {
            holder = byId.get(defaultId);
        }
        return holder == null ? null : holder.value();
    }

    @Override
    public Optional<T> getOptional(ResourceLocation id) {
        return getHolder(id).map(Holder.Reference::value);
    }

    @Override
    public synchronized ResourceLocation getKey(T value) {
        loadContent();
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder.key().location() : defaultId;
    }

    @Override
    public synchronized boolean containsKey(ResourceLocation id) {
        loadContent();
        return byId.containsKey(id);
    }

    @Override
    public synchronized Set<ResourceLocation> keySet() {
        loadContent();
        return Collections.unmodifiableSet(byId.keySet());
    }

    @Override
    public synchronized Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        loadContent();
        return Optional.ofNullable(byId.get(id));
    }

    @Override
    public synchronized Iterator<T> iterator() {
        loadContent();
        return byId.values().stream().map(Holder.Reference::value).toList().iterator();
    }
}
