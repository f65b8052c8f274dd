// Stand-in for Minecraft's HolderLookup: the registries handed to saving and loading code.
package net.minecraft.core;

public interface HolderLookup<T> {
    /**
     * Provider has no lookups in this stub, unlike Minecraft's.
     */
    interface Provider {
    }
}
