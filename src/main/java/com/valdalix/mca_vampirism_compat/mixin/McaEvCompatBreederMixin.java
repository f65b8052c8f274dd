/*
 * Wraps the breeder's tryBreedMcaChild in an optional compat class. At entry it resolves stored
 * snapshots of both parents and, if either is infertile, returns the target's CANCEL constant.
 * Otherwise it records which output slots are empty in a thread-local. At return, on a SUCCESS
 * result, it finds a recorded slot that is now filled, counts vampire and werewolf parents, and
 * passes those counts to the inheritance payload unless the child is already marked processed. The
 * thread-local links the two injections, so both run on the same thread for one call.
 */
package com.valdalix.mca_vampirism_compat.mixin;

import com.valdalix.mca_vampirism_compat.easyvillagers.McaEvBreedingEligibility;
import com.valdalix.mca_vampirism_compat.easyvillagers.McaEvStatePayload;
import com.valdalix.mca_vampirism_compat.easyvillagers.readonly.StoredMcaFactionResolver;
import com.valdalix.mca_vampirism_compat.inheritance.McaBabyInheritancePayload;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.valdalix.mcaevcompat.EasyVillagersBlockCompat", priority = 2000, remap = false)
public abstract class McaEvCompatBreederMixin {
    // Output slots that were empty before breeding, so the new child can be found afterwards
    @Unique
    private static final ThreadLocal<Set<Integer>> MCA_VAMP_COMPAT_EMPTY_OUTPUTS = new ThreadLocal<>();

    /**
     * require = 0 lets the game load when the optional target class or method is absent.
     */
    @Inject(method = "tryBreedMcaChild", at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private static void mcaVampirismCompat$captureEmptySlots(BlockEntity blockEntity, ItemStack parentA,
            ItemStack parentB, NonNullList<ItemStack> food, NonNullList<ItemStack> output,
            CallbackInfoReturnable<Object> cir) {
        // Parents are resolved through the block entity with indexes 1 and 2 together with the
        // stack argument, the same way the return hook resolves them for counting.
        ItemStack parentSnapshotA = StoredMcaFactionResolver.getBreederParentStack(blockEntity, 1, parentA);
        ItemStack parentSnapshotB = StoredMcaFactionResolver.getBreederParentStack(blockEntity, 2, parentB);
        if (McaEvBreedingEligibility.isInfertileMcaParent(parentSnapshotA)
                || McaEvBreedingEligibility.isInfertileMcaParent(parentSnapshotB)) {
            Object cancel = mcaVampirismCompat$cancelBreederResult();
            // If the CANCEL constant can't be found, breeding is not blocked and falls through to
            // slot capture.
            if (cancel != null) {
                cir.setReturnValue(cancel);
                return;
            }
        }

        // Example: an output list of size 3 with only slot 1 occupied records {0, 2}.
        Set<Integer> emptySlots = new HashSet<>();
        for (int i = 0; i < output.size(); i++) {
            if (output.get(i).isEmpty()) {
                emptySlots.add(i);
            }
        }
        // Replaces any value left on this thread by an earlier call.
        MCA_VAMP_COMPAT_EMPTY_OUTPUTS.set(emptySlots);
    }

    // Looks up the target's CANCEL result constant reflectively, since the enum is not on the compile classpath
    @Unique
    private static Object mcaVampirismCompat$cancelBreederResult() {
        try {
            Class<?> resultType = Class.forName(
                    "com.valdalix.mcaevcompat.EasyVillagersBlockCompat$BreederResult",
                    false,
                    McaEvCompatBreederMixin.class.getClassLoader());
            // Matches on the constant's string form because the enum type isn't compiled against
            // here.
            for (Object constant : resultType.getEnumConstants()) {
                if ("CANCEL".equals(String.valueOf(constant))) {
                    return constant;
                }
            }
            // null tells the caller to let breeding continue.
            return null;
        } catch (ClassNotFoundException | LinkageError ignored) {
            return null;
        }
    }

    @Inject(method = "tryBreedMcaChild", at = @At("RETURN"), require = 0, remap = false)
    private static void mcaVampirismCompat$writeChildInheritance(BlockEntity blockEntity, ItemStack parentA,
            ItemStack parentB, NonNullList<ItemStack> food, NonNullList<ItemStack> output,
            CallbackInfoReturnable<Object> cir) {
        Set<Integer> emptySlots = MCA_VAMP_COMPAT_EMPTY_OUTPUTS.get();
        // Removed before any early return, so no stale set carries over into a later call on the
        // same thread.
        MCA_VAMP_COMPAT_EMPTY_OUTPUTS.remove();
        Object result = cir.getReturnValue();
        // The result is also compared by its string form, so only a constant printing as SUCCESS
        // triggers inheritance.
        if (emptySlots == null || result == null || !"SUCCESS".equals(result.toString()) || blockEntity.getLevel() == null) {
            return;
        }

        ItemStack parentSnapshotA = StoredMcaFactionResolver.getBreederParentStack(blockEntity, 1, parentA);
        ItemStack parentSnapshotB = StoredMcaFactionResolver.getBreederParentStack(blockEntity, 2, parentB);
        // Each parent adds 0 or 1 per faction; for example, a vampire parent A and a werewolf
        // parent B give vampireParents 1 and werewolfParents 1.
        int vampireParents = factionCount(parentSnapshotA, true) + factionCount(parentSnapshotB, true);
        int werewolfParents = factionCount(parentSnapshotA, false) + factionCount(parentSnapshotB, false);
        // Slots are visited in HashSet order, and only the first previously empty slot that is now
        // filled is handled; the method returns right after it.
        for (int slot : emptySlots) {
            ItemStack child = output.get(slot);
            if (!child.isEmpty()) {
                // A child whose state payload already has FactionInheritanceProcessed set is left
                // untouched.
                if (McaEvStatePayload.readState(child).map(state -> state.getBoolean("FactionInheritanceProcessed")).orElse(false)) {
                    return;
                }
                // The decision draws on the block entity's level random source.
                McaBabyInheritancePayload.decideAndWrite(child, vampireParents, werewolfParents, blockEntity.getLevel().getRandom());
                return;
            }
        }
    }

    @Unique
    private static int factionCount(ItemStack stack, boolean vampire) {
        StoredMcaFactionResolver.StoredFactionSnapshot snapshot = StoredMcaFactionResolver.resolveFactionSnapshot(stack);
        // Returns 1 when the snapshot has the requested faction, otherwise 0.
        return (vampire ? snapshot.isVampire() : snapshot.isWerewolf()) ? 1 : 0;
    }
}
