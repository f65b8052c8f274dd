/*
 * Registers three custom MCA villager traits (vampire, werewolf, hunter) and wraps checking,
 * adding and removing them on villagers. Registration is lazy: every private accessor calls
 * registerTraits first, which reuses a trait already registered under the same id or registers a
 * new one, so each static field fills once. The werewolf trait is only registered and checked
 * while McaWerewolvesCompat reports it available. Saved NBT holding the upper-case trait keys is
 * rewritten to the lowercase ids, and the vampire-state checks delegate to McaVampireStateService.
 */
package com.valdalix.mca_vampirism_compat.trait;

import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.service.McaVampireStateService;
import com.valdalix.mca_vampirism_compat.service.McaWerewolvesCompat;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.Traits;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public final class McaTraitBridge {
    private static final String VAMPIRE_TRAIT_ID = "vampirism_mca_compat:vampire";
    private static final String WEREWOLF_TRAIT_ID = "vampirism_mca_compat:werewolf";
    private static final String HUNTER_TRAIT_ID = "vampirism_mca_compat:hunter";
    /**
     * These are the upper-case forms of the ids above, found as keys in saved trait NBT, and
     * normalizeLegacyTraitNbt replaces them with the lowercase ids.
     */
    private static final String LEGACY_UPPER_VAMPIRE_TRAIT_ID = "VAMPIRISM_MCA_COMPAT:VAMPIRE";
    private static final String LEGACY_UPPER_WEREWOLF_TRAIT_ID = "VAMPIRISM_MCA_COMPAT:WEREWOLF";
    private static final String LEGACY_UPPER_HUNTER_TRAIT_ID = "VAMPIRISM_MCA_COMPAT:HUNTER";

    /**
     * Cached trait handles stay null until registerTraits runs, and werewolfTrait stays null while
     * the werewolves compat is unavailable.
     */
    private static Traits.Trait vampireTrait;
    private static Traits.Trait werewolfTrait;
    private static Traits.Trait hunterTrait;

    private McaTraitBridge() {
    }

    public static void registerTraits() {
        if (vampireTrait == null) vampireTrait = registerTrait(VAMPIRE_TRAIT_ID);
        if (McaWerewolvesCompat.isAvailable() && werewolfTrait == null) werewolfTrait = registerTrait(WEREWOLF_TRAIT_ID);
        if (hunterTrait == null) hunterTrait = registerTrait(HUNTER_TRAIT_ID);
    }

    public static boolean hasVampireTrait(VillagerEntityMCA villager) {
        return hasTrait(villager, vampireTrait());
    }

    public static boolean hasVampireTrait(Entity entity) {
        return entity instanceof VillagerEntityMCA villager && hasVampireTrait(villager);
    }

    public static void addVampireTrait(VillagerEntityMCA villager) {
        // Adding is gated by config and skipped when the villager already has the trait, so
        // repeated calls add it only once.
        if (!McaVampirismCompatConfig.enableMcaVampireTrait()) return;
        if (vampireTrait() == null || hasVampireTrait(villager)) return;
        villager.getTraits().addTrait(vampireTrait());
    }

    public static void removeVampireTrait(VillagerEntityMCA villager) {
        removeTrait(villager, vampireTrait());
    }

    public static boolean hasWerewolfTrait(VillagerEntityMCA villager) {
        return McaWerewolvesCompat.isAvailable() && hasTrait(villager, werewolfTrait());
    }

    public static void addWerewolfTrait(VillagerEntityMCA villager) {
        if (!McaWerewolvesCompat.isAvailable()) return;
        if (!McaVampirismCompatConfig.enableMcaWerewolfTrait()) return;
        if (werewolfTrait() == null || hasWerewolfTrait(villager)) return;
        villager.getTraits().addTrait(werewolfTrait());
    }

    public static void removeWerewolfTrait(VillagerEntityMCA villager) {
        removeTrait(villager, werewolfTrait());
    }

    public static boolean hasHunterTrait(VillagerEntityMCA villager) {
        return hasTrait(villager, hunterTrait());
    }

    /**
     * Unlike the vampire and werewolf traits, the hunter trait has no config switch and no
     * availability check.
     */
    public static void addHunterTrait(VillagerEntityMCA villager) {
        if (hunterTrait() == null || hasHunterTrait(villager)) return;
        villager.getTraits().addTrait(hunterTrait());
    }

    public static void removeHunterTrait(VillagerEntityMCA villager) {
        removeTrait(villager, hunterTrait());
    }

    public static void migrateLegacyTraitIds(VillagerEntityMCA villager) {
        // Only makes sure the traits are registered; legacy IDs are rewritten in NBT by normalizeLegacyTraitNbt.
        registerTraits();
    }

    /**
     * Rewrites legacy keys in both the top-level Traits compound and the one nested under MCAData,
     * and returns true if either changed. Tag type 10 is the NBT compound type, so MCAData is read
     * only when it is a compound.
     */
    public static boolean normalizeLegacyTraitNbt(CompoundTag data) {
        if (data == null) return false;
        boolean changed = normalizeTraitCompound(data.getCompound("Traits"));
        if (data.contains("MCAData", 10)) {
            changed |= normalizeTraitCompound(data.getCompound("MCAData").getCompound("Traits"));
        }
        return changed;
    }

    public static void syncVampireTraitWithCapability(VillagerEntityMCA villager) {
        if (!McaVampirismCompatConfig.syncTraitAndCapabilityOnLoad()) return;
        McaVampireStateService.syncTraitAndCapability(villager);
    }

    public static void ensureVampireState(VillagerEntityMCA villager) {
        McaVampireStateService.ensureVampireState(villager);
    }

    public static boolean isVampireByTraitOrCapability(Entity entity) {
        return McaVampireStateService.isVampire(entity);
    }

    private static Traits.Trait vampireTrait() {
        registerTraits();
        return vampireTrait;
    }

    private static Traits.Trait werewolfTrait() {
        registerTraits();
        return werewolfTrait;
    }

    private static Traits.Trait hunterTrait() {
        registerTraits();
        return hunterTrait;
    }

    private static Traits.Trait registerTrait(String id) {
        // Reuses a trait already registered under this id. Otherwise it registers one with 0.0f,
        // 0.0f and false as the remaining arguments.
        ResourceLocation identifier = ResourceLocation.parse(id);
        Traits.Trait existing = Traits.get(identifier).orElse(null);
        if (existing != null) return existing;
        return Traits.register(identifier, 0.0f, 0.0f, false);
    }

    private static boolean normalizeTraitCompound(CompoundTag traits) {
        if (traits == null || traits.isEmpty()) return false;
        // The non-short-circuit | makes all three keys get normalized even after one of them
        // reports a change.
        return normalizeTraitKey(traits, LEGACY_UPPER_VAMPIRE_TRAIT_ID, VAMPIRE_TRAIT_ID)
                | normalizeTraitKey(traits, LEGACY_UPPER_WEREWOLF_TRAIT_ID, WEREWOLF_TRAIT_ID)
                | normalizeTraitKey(traits, LEGACY_UPPER_HUNTER_TRAIT_ID, HUNTER_TRAIT_ID);
    }

    private static boolean normalizeTraitKey(CompoundTag traits, String legacyKey, String canonicalKey) {
        if (!traits.contains(legacyKey)) return false;
        // If the canonical key already exists, its value wins and the legacy value is simply
        // dropped. Otherwise a copy of the legacy tag is stored under the canonical key. Either
        // way the legacy key is removed and true is returned, so {VAMPIRISM_MCA_COMPAT:VAMPIRE: x}
        // becomes {vampirism_mca_compat:vampire: x}.
        if (!traits.contains(canonicalKey)) {
            Tag value = traits.get(legacyKey);
            if (value != null) traits.put(canonicalKey, value.copy());
        }
        traits.remove(legacyKey);
        return true;
    }

    private static boolean hasTrait(VillagerEntityMCA villager, Traits.Trait trait) {
        // A null trait, such as werewolf while unavailable, counts as absent and never reaches
        // MCA's trait lookup.
        return trait != null && villager.getTraits().hasTrait(trait);
    }

    private static void removeTrait(VillagerEntityMCA villager, Traits.Trait trait) {
        if (!hasTrait(villager, trait)) return;
        villager.getTraits().removeTrait(trait);
    }
}
