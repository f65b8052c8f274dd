/*
 * Performs a depth-first walk over an NBT tree in which the supplied rule inspects each tag before
 * its children. Any tag the rule flags as diagnostic is passed with its path to the consumer, and
 * the walk stops at the first match. Compound children get paths like root.key and list elements
 * get paths like root[2].
 */
package com.valdalix.mca_vampirism_compat.easyvillagers.readonly;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/**
 * Walks raw NBT, bounded by depth, and reports whether any tag matches the given rule.
 */
final class StoredMcaNbtEvidenceScanner {
    private StoredMcaNbtEvidenceScanner() {}

    static boolean contains(Tag tag, String path, int depth, int maxDepth, List<String> candidates,
            BiConsumer<String, Tag> candidateConsumer, EvidenceRule rule) {
        // Depth counts up from the caller's start value, so a tag deeper than maxDepth is skipped
        // along with its whole subtree, and a null child ends that branch.
        if (tag == null || depth > maxDepth) {
            return false;
        }

        ScanResult result = rule.inspect(tag, path);
        if (result.diagnostic()) {
            candidateConsumer.accept(path, tag);
        }
        // The children of a matching tag are not visited.
        if (result.matched()) {
            return true;
        }

        if (tag instanceof CompoundTag compoundTag) {
            for (String key : compoundTag.getAllKeys()) {
                if (contains(compoundTag.get(key), path + "." + key, depth + 1, maxDepth,
                        candidates, candidateConsumer, rule)) {
                    return true;
                }
            }
        } else if (tag instanceof ListTag listTag) {
            for (int i = 0; i < listTag.size(); i++) {
                if (contains(listTag.get(i), path + "[" + i + "]", depth + 1, maxDepth,
                        candidates, candidateConsumer, rule)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * match() also reports as diagnostic, so every matching tag reaches the consumer before the
     * scan returns true.
     */
    record ScanResult(boolean matched, boolean diagnostic) {
        static ScanResult none() {
            return new ScanResult(false, false);
        }

        static ScanResult match() {
            return new ScanResult(true, true);
        }

        static ScanResult diagnosticOnly() {
            return new ScanResult(false, true);
        }
    }

    @FunctionalInterface
    interface EvidenceRule {
        ScanResult inspect(Tag tag, String path);
    }
}
