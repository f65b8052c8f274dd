/*
 * Captures a villager's faction state into a versioned compound under PAYLOAD_KEY in an item's
 * custom data, and puts it back onto an MCA villager later. write merges capability flags and
 * trait checks into one effective faction, with vampire ahead of hunter and hunter ahead of
 * werewolf. It stores the serialized capability state beside that faction. restore deserializes
 * that state, applies inheritance data, then adds the faction trait read by readFaction, which
 * falls back to inheritance data when there is no valid payload. Reads work on copies of the
 * custom data, and changes reach the stack only through CustomData.set.
 */
package com.valdalix.mca_vampirism_compat.easyvillagers;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.VampiricVillagerState;
import com.valdalix.mca_vampirism_compat.capability.ModCapabilities;
import com.valdalix.mca_vampirism_compat.inheritance.McaBabyInheritancePayload;
import com.valdalix.mca_vampirism_compat.inheritance.McaVampireInheritanceHandler;
import com.valdalix.mca_vampirism_compat.trait.McaTraitBridge;

import java.util.Optional;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/** Reads and writes the faction state payload stored in an item's custom data. */
public final class McaEvStatePayload {
    public static final String PAYLOAD_KEY = "mca_vamp_compat_state";

    private static final String VERSION_KEY = "Version";
    private static final String STATE_KEY = "State";
    private static final String VAMPIRE_KEY = "Vampire";
    private static final String HUNTER_KEY = "Hunter";
    private static final String WEREWOLF_KEY = "Werewolf";
    /**
     * payload() ignores a stored Version of zero or less, and a missing Version reads as 0.
     */
    private static final int CURRENT_VERSION = 3;

    private McaEvStatePayload() {
    }

    /**
     * Returns false for a null or empty stack or a non-MCA villager. Otherwise it always writes a
     * payload; without the capability, State is omitted and only trait checks set the flags.
     */
    public static boolean write(ItemStack stack, Villager villager) {
        if (stack == null || stack.isEmpty() || !(villager instanceof VillagerEntityMCA mcaVillager)) {
            return false;
        }
        Optional<VampiricVillagerState> optionalState = ModCapabilities.get(mcaVillager);
        boolean vampireCandidate = optionalState.map(state ->
            state.isConverted() || state.isVampireAppearanceApplied()
        ).orElse(false) || McaTraitBridge.hasVampireTrait(mcaVillager);
        boolean hunterCandidate = optionalState.map(state ->
            state.isHunterAligned() || state.isHunterTraitApplied() || state.isHunterVillageApplied()
        ).orElse(false) || McaTraitBridge.hasHunterTrait(mcaVillager);
        boolean werewolfCandidate = optionalState.map(state ->
            state.isWerewolfConverted()
                || state.isWerewolfTraitApplied()
                || state.isWerewolfAppearanceApplied()
                || state.isWerewolfPartialForm()
        ).orElse(false) || McaTraitBridge.hasWerewolfTrait(mcaVillager);
        // Example: a villager that is both a vampire and a hunter candidate stores Vampire=true,
        // Hunter=false, Werewolf=false, so at most one flag is true.
        boolean vampire = vampireCandidate;
        boolean hunter = !vampire && hunterCandidate;
        boolean werewolf = !vampire && !hunter && werewolfCandidate;
        CompoundTag payload = new CompoundTag();
        payload.putInt(VERSION_KEY, CURRENT_VERSION);
        // Store the full serialized state alongside the faction flags.
        optionalState.ifPresent(state -> payload.put(STATE_KEY, state.serializeNBT(mcaVillager.level().registryAccess())));
        // Top-level flags record the effective faction, with vampire taking precedence over hunter and werewolf.
        payload.putBoolean(VAMPIRE_KEY, vampire);
        payload.putBoolean(HUNTER_KEY, hunter);
        payload.putBoolean(WEREWOLF_KEY, werewolf);

        // customData returns a copy, so the payload goes into that copy, which is written back
        // whole; other custom-data keys are kept.
        CompoundTag root = customData(stack);
        root.put(PAYLOAD_KEY, payload);
        CustomData.set(DataComponents.CUSTOM_DATA, stack, root);
        return true;
    }

    /**
     * Returns false for a non-MCA villager. Otherwise all three steps run whatever the others
     * return, and the result is true if any of them reports success.
     */
    public static boolean restore(ItemStack stack, Villager villager) {
        if (!(villager instanceof VillagerEntityMCA mcaVillager)) {
            return false;
        }
        Optional<CompoundTag> stateTag = readState(stack);
        boolean restoredState = false;
        if (stateTag.isPresent()) {
            // Without the capability nothing is deserialized and restoredState stays false.
            restoredState = ModCapabilities.get(mcaVillager).map(state -> {
                state.deserializeNBT(mcaVillager.level().registryAccess(), stateTag.get());
                McaVampirismCompat.debugLog(
                    "[EASY-VILLAGERS] restored versioned faction state villager={} payloadVersion={}",
                    mcaVillager.getUUID(),
                    readFaction(stack).map(FactionSnapshot::version).orElse(0)
                );
                return true;
            }).orElse(false);
        }
        boolean restoredInheritance = McaBabyInheritancePayload.apply(stack, mcaVillager);
        // The trait comes from the top-level flags, so it is re-added even when State was absent.
        boolean restoredFactionTrait = restoreFactionTrait(stack, mcaVillager);
        return restoredState || restoredInheritance || restoredFactionTrait;
    }

    /**
     * With no valid payload, inheritance data becomes a snapshot stamped CURRENT_VERSION; hunter
     * is always false in that branch.
     */
    public static Optional<FactionSnapshot> readFaction(ItemStack stack) {
        CompoundTag payload = payload(stack);
        if (payload == null) {
            return McaBabyInheritancePayload.read(stack).map(faction -> new FactionSnapshot(
                CURRENT_VERSION,
                faction == McaVampireInheritanceHandler.InheritedFaction.VAMPIRE,
                false,
                faction == McaVampireInheritanceHandler.InheritedFaction.WEREWOLF
            ));
        }
        return Optional.of(new FactionSnapshot(
            payload.getInt(VERSION_KEY),
            payload.getBoolean(VAMPIRE_KEY),
            payload.getBoolean(HUNTER_KEY),
            payload.getBoolean(WEREWOLF_KEY)
        ));
    }

    /**
     * Returns a sanitized copy and leaves the stack unchanged; sanitizeLegacyStatePayload is what
     * writes the cleanup back to the stack.
     */
    public static Optional<CompoundTag> readState(ItemStack stack) {
        CompoundTag payload = payload(stack);
        if (payload == null || !payload.contains(STATE_KEY, Tag.TAG_COMPOUND)) {
            return Optional.empty();
        }

        CompoundTag state = payload.getCompound(STATE_KEY).copy();
        LegacyEmptyItemStackSanitizer.sanitize(state);
        return Optional.of(state);
    }

    /**
     * Sanitizes the stored state in place and writes it back to the stack if anything changed.
     */
    public static boolean sanitizeLegacyStatePayload(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        CompoundTag root = customData(stack);
        if (!root.contains(PAYLOAD_KEY, Tag.TAG_COMPOUND)) {
            return false;
        }
        // getCompound returns the nested tag itself, so sanitizing it in place also changes
        // payload and root before they are written back.
        CompoundTag payload = root.getCompound(PAYLOAD_KEY);
        if (!payload.contains(STATE_KEY, Tag.TAG_COMPOUND)
            || !LegacyEmptyItemStackSanitizer.sanitize(payload.getCompound(STATE_KEY))) {
            return false;
        }
        // Reached only when the sanitizer reports a change, so unchanged stacks are not written
        // to.
        root.put(PAYLOAD_KEY, payload);
        CustomData.set(DataComponents.CUSTOM_DATA, stack, root);
        return true;
    }

    /**
     * Checks vampire, then hunter, then werewolf and adds one trait at most; a snapshot with every
     * flag false adds nothing and returns false.
     */
    private static boolean restoreFactionTrait(ItemStack stack, VillagerEntityMCA villager) {
        Optional<FactionSnapshot> optionalFaction = readFaction(stack);
        if (optionalFaction.isEmpty()) {
            return false;
        }
        FactionSnapshot faction = optionalFaction.get();
        if (faction.vampire()) {
            McaTraitBridge.addVampireTrait(villager);
            return true;
        }
        if (faction.hunter()) {
            McaTraitBridge.addHunterTrait(villager);
            return true;
        }
        if (faction.werewolf()) {
            McaTraitBridge.addWerewolfTrait(villager);
            return true;
        }
        return false;
    }

    private static CompoundTag payload(ItemStack stack) {
        CompoundTag root = customData(stack);
        if (!root.contains(PAYLOAD_KEY, Tag.TAG_COMPOUND)) {
            return null;
        }
        CompoundTag payload = root.getCompound(PAYLOAD_KEY);
        // Example: an old payload without Version reads 0 here and is treated the same as no
        // payload.
        return payload.getInt(VERSION_KEY) <= 0 ? null : payload;
    }

    /**
     * Returns a fresh empty tag for a null or empty stack, otherwise a copy of the component's
     * tag, so callers may change it freely.
     */
    private static CompoundTag customData(ItemStack stack) {
        return stack == null || stack.isEmpty()
            ? new CompoundTag()
            : stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    public record FactionSnapshot(int version, boolean vampire, boolean hunter, boolean werewolf) {
    }
}
