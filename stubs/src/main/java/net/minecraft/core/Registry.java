// Stand-in for Minecraft's Registry: ids to values and back, with holders and a register call.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    T get(ResourceLocation id);

    ResourceLocation getKey(T value);

    boolean containsKey(ResourceLocation id);

    Set<ResourceLocation> keySet();

    Optional<Holder.Reference<T>> getHolder(ResourceLocation id);

    Holder.Reference<T> registerValue(ResourceLocation id, T value);

    default T get(ResourceKey<T> key) {
        return get(key.location());
    }

    default Stream<T> stream() {
        return StreamSupport.stream(spliterator(), false);
    }

    default Optional<T> getOptional(ResourceLocation id) {
        return Optional.ofNullable(get(id));
    }

    default Holder<T> wrapAsHolder(T value) {
        ResourceLocation id = getKey(value);
        Optional<Holder.Reference<T>> holder = id == null ? Optional.empty() : getHolder(id);
        return holder.isPresent() && holder.get().value() == value ? holder.get() : Holder.direct(value);
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        registry.registerValue(id, value);
        return value;
    }

    static <V, T extends V> T register(Registry<V> registry, String id, T value) {
        return register(registry, ResourceLocation.parse(id), value);
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
        return registry.registerValue(id, value);
    }
}
