// Stand-in for MCA's Traits: a registry of trait ids and the set of traits one villager has.
package net.conczin.mca.entity.ai;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class Traits {
    private static final Map<ResourceLocation, Trait> REGISTRY = new LinkedHashMap<>();

    /**
     * Only two traits are registered in this stub, while MCA itself defines many more, such as
     * color blindness and heterochromia.
     */
    public static final Trait LEFT_HANDED = register(ResourceLocation.fromNamespaceAndPath("mca", "left_handed"), 0.1F, 0.8F, true);
    public static final Trait INFERTILE = register(ResourceLocation.fromNamespaceAndPath("mca", "infertile"), 0.03F, 0.0F, true);

    public static final class Trait {
        private final ResourceLocation id;
        private final float chance;
        private final float inherit;
        private final boolean usableOnPlayer;

        private Trait(ResourceLocation id, float chance, float inherit, boolean usableOnPlayer) {
            this.id = id;
            this.chance = chance;
            this.inherit = inherit;
            this.usableOnPlayer = usableOnPlayer;
        }

        public ResourceLocation getId() {
            return id;
        }

        /** Translated from the key trait.<namespace>.<path>. */
        public Component getName() {
            return Component.translatable("trait." + id.getNamespace() + "." + id.getPath());
        }

        public float getChance() {
            return chance;
        }

        public float getInherit() {
            return inherit;
        }

        public boolean isUsableOnPlayer() {
            return usableOnPlayer;
        }
    }

    public static synchronized Trait register(ResourceLocation id, float chance, float inherit, boolean usableOnPlayer) {
        if (REGISTRY.containsKey(id)) {
            throw new IllegalStateException("Trait already registered: " + id);
        }
        Trait trait = new Trait(id, chance, inherit, usableOnPlayer);
        REGISTRY.put(id, trait);
        return trait;
    }

    public static synchronized Optional<Trait> get(ResourceLocation id) {
        return Optional.ofNullable(REGISTRY.get(id));
    }

    /** Trait ids as saved, including ids no registered trait has (kept so saving loses nothing). */
    private final Set<String> ids = new LinkedHashSet<>();

    public boolean hasTrait(Trait trait) {
        return ids.contains(trait.getId().toString());
    }

    public void addTrait(Trait trait) {
        ids.add(trait.getId().toString());
    }

    public void removeTrait(Trait trait) {
        ids.remove(trait.getId().toString());
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        ids.forEach(id -> tag.putBoolean(id, true));
        return tag;
    }

    public void load(CompoundTag tag) {
        ids.clear();
        for (String key : tag.getAllKeys()) {
            if (tag.getBoolean(key)) {
                ids.add(key);
            }
        }
    }
}
