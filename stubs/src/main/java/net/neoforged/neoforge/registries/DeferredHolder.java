// Stand-in for NeoForge's DeferredHolder: a lazy reference to a registry entry, bound once the entry is registered.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    private Holder<R> holder;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) {
        return new DeferredHolder<>(key);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        bind(true);
        return (T) holder.value();
    }

    @Override
    public R value() {
        return get();
    }

    public ResourceLocation getId() {
        return key.location();
    }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(key);
    }

    @SuppressWarnings("unchecked")
    final void bind(boolean throwOnMissing) {
        if (holder != null) {
            return;
        }
        Registry<R> registry = (Registry<R>) NeoForgeRegistries.lookup(key.registry());
        if (registry != null) {
            registry.getHolder(key.location()).ifPresent(found -> holder = found);
        }
        if (holder == null && throwOnMissing) {
            throw new NullPointerException("Trying to access unbound value: " + key);
        }
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key + "}";
    }
}
