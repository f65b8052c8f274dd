/*
 * Decides whether an MCA villager's combat against an entity is held back by family ties or
 * friendship with a player, and tracks retaliation windows that lift that hold.
 * protectedRelationship builds FamilyLink snapshots from the server's FamilyTree and falls back to
 * heart counts for players. blocksAutomaticAttack and protectedRetaliation combine that check with
 * retaliation state kept in the villager's capability. confirmedAggression writes that state with
 * a duration chosen by the villager's kind.
 */
package com.valdalix.mca_vampirism_compat.service;

import com.valdalix.mca_vampirism_compat.capability.ModCapabilities;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;

import java.util.Set;
import java.util.UUID;

import net.conczin.mca.Config;
import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.Memories;
import net.conczin.mca.entity.ai.relationship.AgeState;
import net.conczin.mca.server.world.data.FamilyTree;
import net.conczin.mca.server.world.data.FamilyTreeNode;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class McaRelationshipCombatPolicy {
    private McaRelationshipCombatPolicy(){}

    /**
     * Snapshot of one family-tree node: its partner counts as a relative only while married is
     * true.
     */
    public record FamilyLink(UUID id, UUID partner, boolean married, UUID father, UUID mother, Set<UUID> children) {}

    /**
     * Returns false when either link is null or both links have the same id. Otherwise it returns
     * true for a spouse or parent/child link in either direction, or for any shared parent, such
     * as half-siblings.
     */
    static boolean related(FamilyLink a, FamilyLink b) {
        if (a == null || b == null || a.id().equals(b.id())) return false;
        return direct(a, b.id()) || direct(b, a.id()) || shared(a.father(), b.father()) || shared(a.father(), b.mother()) || shared(a.mother(), b.father()) || shared(a.mother(), b.mother());
    }

    /**
     * Null ids never match.
     */
    private static boolean shared(UUID a, UUID b) { return a != null && a.equals(b) && !a.equals(new UUID(0,0)); }

    private static boolean direct(FamilyLink node, UUID target) {
        return (node.married() && shared(node.partner(), target)) || shared(node.father(), target) || shared(node.mother(), target) || node.children().contains(target);
    }

    /**
     * Copies the node's children set as given into the record.
     */
    private static FamilyLink link(FamilyTreeNode node) {
        return new FamilyLink(node.id(), node.partner(), node.getRelationshipState().isMarried(), node.father(), node.mother(), node.children());
    }

    public static boolean protectedRelationship(VillagerEntityMCA villager, LivingEntity target) {
        // Only runs on a ServerLevel, and only when the config option is on and the target is a
        // different, non-null entity.
        if (!McaVampirismCompatConfig.respectMcaRelationshipsInCombat() || target == null || target == villager || !(villager.level() instanceof ServerLevel level)) return false;
        if (!(target instanceof VillagerEntityMCA) && !(target instanceof Player)) return false;
        FamilyTree tree = FamilyTree.get(level);
        FamilyLink a = tree.getOrEmpty(villager.getUUID()).map(McaRelationshipCombatPolicy::link).orElse(null);
        FamilyLink b = tree.getOrEmpty(target.getUUID()).map(McaRelationshipCombatPolicy::link).orElse(null);
        // The direct checks cover a target that has no tree node: for example, a player missing
        // from the tree is still protected if the villager's node names that player's UUID as a
        // parent or child.
        if (related(a, b) || (a != null && direct(a, target.getUUID())) || (b != null && direct(b, villager.getUUID()))) return true;
        if (target instanceof Player) {
            // Players who are not relatives are protected only when their stored hearts reach
            // MCA's friend threshold; a player with no memory entry is not protected.
            Memories memory = villager.getVillagerBrain().getMemories().get(target.getUUID());
            return memory != null && memory.getHearts() >= Config.getInstance().heartsToBeConsideredAsFriend;
        }
        return false;
    }

    /** Blocks automatic attacks on relatives or befriended players unless the villager is retaliating against them. */
    public static boolean blocksAutomaticAttack(LivingEntity source, LivingEntity target) {
        return source instanceof VillagerEntityMCA villager && protectedRelationship(villager, target) && !retaliating(villager, target);
    }

    public static void confirmedAggression(VillagerEntityMCA villager, LivingEntity attacker) {
        // Records nothing unless the attacker is protected, the villager is an adult and not
        // curing, and command rules allow retaliation.
        if (!protectedRelationship(villager, attacker) || villager.getAgeState() != AgeState.ADULT
                || McaVampireCureService.isCuring(villager)
                || !McaCommandRespectService.canRetaliateWhileCommanded(villager, attacker)) return;
        // Vampire villagers use retaliationMemoryTicks, then MCA hunter villagers use
        // hunterVillagerRetaliationMemoryTicks, and all others use
        // werewolfVillagerTargetMemoryTicks.
        long duration = McaVampireStateService.isVampire(villager)
                ? McaVampirismCompatConfig.retaliationMemoryTicks()
                : McaHunterAlignmentService.isMcaHunterVillager(villager)
                ? McaVampirismCompatConfig.hunterVillagerRetaliationMemoryTicks()
                : McaVampirismCompatConfig.werewolfVillagerTargetMemoryTicks();
        long adjusted = McaCommandRespectService.retaliationMemoryTicksFor(villager, duration);
        ModCapabilities.get(villager).ifPresent(state ->
                state.markRetaliation(attacker.getUUID(), villager.level().getGameTime(), adjusted));
    }

    /**
     * Returns false for a null target or a villager without the capability; the capability state
     * is checked against the current game time.
     */
    private static boolean retaliating(VillagerEntityMCA villager, LivingEntity target) {
        return target != null && ModCapabilities.get(villager)
                .map(state -> state.isRetaliatingAgainst(target.getUUID(), villager.level().getGameTime()))
                .orElse(false);
    }

    /** Whether an adult, non-curing villager is retaliating against a protected relative or friend who is not a child or curing villager. */
    public static boolean protectedRetaliation(VillagerEntityMCA villager, LivingEntity target) {
        return protectedRelationship(villager, target) && retaliating(villager, target)
                && villager.getAgeState() == AgeState.ADULT
                && !McaVampireCureService.isCuring(villager)
                && (!(target instanceof VillagerEntityMCA relative)
                || (relative.getAgeState() == AgeState.ADULT && !McaVampireCureService.isCuring(relative)));
    }
}
