/*
 * Stores an inheritance decision on a child item stack so it can later be applied to the villager
 * spawned from it. decideAndWrite rolls the faction, and write stores it under one key inside the
 * stack's custom data component. read and apply recover the decision, treating absent, unversioned
 * or unknown entries as no decision. Reads go through a copied tag, so only write changes the
 * stack.
 */
package com.valdalix.mca_vampirism_compat.inheritance;

import java.util.Optional;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class McaBabyInheritancePayload {
    public static final String PAYLOAD_KEY = "mca_vamp_compat_baby_inheritance";
    private static final int CURRENT_VERSION = 1;

    private McaBabyInheritancePayload() {
    }

    public static void decideAndWrite(ItemStack childStack, Entity parentOne, Entity parentTwo) {
        if (childStack == null || childStack.isEmpty() || parentOne == null || parentTwo == null) {
            return;
        }
        RandomSource random = parentOne.getRandom();
        write(childStack, McaVampireInheritanceHandler.decide(parentOne, parentTwo, random));
    }

    /**
     * Draws the two rolls and the tie-break in the same order as the entity-based decide.
     */
    public static void decideAndWrite(ItemStack childStack, int vampireParents, int werewolfParents, RandomSource random) {
        if (childStack == null || childStack.isEmpty() || random == null) {
            return;
        }
        write(childStack, McaVampireInheritanceHandler.decide(
                vampireParents, werewolfParents, random.nextDouble(), random.nextDouble(), random.nextBoolean()));
    }

    public static void write(ItemStack childStack, McaVampireInheritanceHandler.InheritedFaction decision) {
        CompoundTag inheritance = new CompoundTag();
        inheritance.putInt("Version", CURRENT_VERSION);
        inheritance.putString("Faction", decision.name());

        // Starts from the existing custom data so other keys on the stack survive, while a
        // previous payload under this key is replaced.
        CompoundTag customData = customData(childStack);
        customData.put(PAYLOAD_KEY, inheritance);
        CustomData.set(DataComponents.CUSTOM_DATA, childStack, customData);
    }

    public static Optional<McaVampireInheritanceHandler.InheritedFaction> read(ItemStack childStack) {
        CompoundTag customData = customData(childStack);
        if (!customData.contains(PAYLOAD_KEY, net.minecraft.nbt.Tag.TAG_COMPOUND)) {
            return Optional.empty();
        }

        CompoundTag inheritance = customData.getCompound(PAYLOAD_KEY);
        int version = inheritance.getInt("Version");
        // A missing Version reads as 0, so a compound without it is ignored.
        if (version <= 0) {
            return Optional.empty();
        }

        try {
            return Optional.of(McaVampireInheritanceHandler.InheritedFaction.valueOf(
                    inheritance.getString("Faction")));
        } catch (IllegalArgumentException ignored) {
            return Optional.empty();
        }
    }

    /**
     * Returns true whenever a decision was found, even if applyDecision defers or skips it.
     */
    public static boolean apply(ItemStack childStack, VillagerEntityMCA spawnedChild) {
        Optional<McaVampireInheritanceHandler.InheritedFaction> decision = read(childStack);
        decision.ifPresent(faction -> McaVampireInheritanceHandler.applyDecision(spawnedChild, faction));
        return decision.isPresent();
    }

    private static CompoundTag customData(ItemStack childStack) {
        if (childStack == null || childStack.isEmpty()) {
            return new CompoundTag();
        }
        // copyTag hands back a copy, which is why write must set the component again after
        // editing.
        return childStack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }
}
