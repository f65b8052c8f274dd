/*
 * Builds and converts axis-aligned boxes for village-wide effects. A block-inclusive BoundingBox
 * becomes an AABB with exclusive horizontal maxima, which can be widened by a margin, turned into
 * an inclusive fog area, and packed into six ints and unpacked again. union merges two areas, and
 * a null argument is passed through or returns null rather than throwing.
 */
package com.valdalix.mca_vampirism_compat.service;

import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;

public final class McaVillageEffectBounds {
    private McaVillageEffectBounds() {
    }

    public static AABB fromVillageBox(
            BoundingBox villageBox,
            AABB nativeArea,
            int fallbackMinY,
            int fallbackMaxY
    ) {
        if (villageBox == null) {
            // Without a village box, fall back to the native area.
            return nativeArea;
        }

        int minX = villageBox.minX();
        // Adding 1 makes the inclusive block maximum exclusive: a box spanning X 10..19 becomes
        // 10..20, ten blocks wide.
        int maxX = villageBox.maxX() + 1;
        int minZ = villageBox.minZ();
        int maxZ = villageBox.maxZ() + 1;
        // Guards against inverted or empty boxes by returning the native area unchanged.
        if (maxX <= minX || maxZ <= minZ) {
            return nativeArea;
        }

        // Height comes from the native area when present, otherwise from the fallbacks; an empty
        // or inverted height also returns the native area, which may be null.
        double minY = nativeArea == null ? fallbackMinY : nativeArea.minY;
        double maxY = nativeArea == null ? fallbackMaxY : nativeArea.maxY;
        if (maxY <= minY) {
            return nativeArea;
        }

        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    public static AABB withHorizontalFogMargin(AABB logicalArea, int marginBlocks) {
        if (logicalArea == null) {
            return null;
        }

        // Negative margins clamp to 0. Example: margin 4 on X 10..20 gives 6..24; Y is never
        // padded.
        int margin = Math.max(0, marginBlocks);
        if (margin == 0) {
            return logicalArea;
        }

        return new AABB(
                logicalArea.minX - margin,
                logicalArea.minY,
                logicalArea.minZ - margin,
                logicalArea.maxX + margin,
                logicalArea.maxY,
                logicalArea.maxZ + margin
        );
    }

    /**
     * Example: X 10..20 becomes 10..19; Y is left as is.
     */
    public static AABB toArtificialFogArea(AABB logicalArea) {
        if (logicalArea == null) {
            return null;
        }

        // Turns the exclusive horizontal maximum into an inclusive one.
        return new AABB(
                logicalArea.minX,
                logicalArea.minY,
                logicalArea.minZ,
                logicalArea.maxX - 1,
                logicalArea.maxY,
                logicalArea.maxZ - 1
        );
    }

    /**
     * The int casts truncate toward zero. The order is minX, minY, minZ, maxX, maxY, maxZ, which
     * is what decodeArtificialFogArea reads back.
     */
    public static int[] encodeArtificialFogArea(AABB fogArea) {
        if (fogArea == null) {
            return null;
        }

        return new int[]{
                (int) fogArea.minX,
                (int) fogArea.minY,
                (int) fogArea.minZ,
                (int) fogArea.maxX,
                (int) fogArea.maxY,
                (int) fogArea.maxZ
        };
    }

    public static AABB decodeArtificialFogArea(int[] encodedArea) {
        // Horizontal maxima may equal minima because the fog area is inclusive, so a one-block
        // column passes, but Y must have positive height. Example: {0,64,0,0,80,0} decodes, while
        // {0,64,0,0,64,0} returns null.
        if (encodedArea == null
                || encodedArea.length != 6
                || encodedArea[3] < encodedArea[0]
                || encodedArea[5] < encodedArea[2]
                || encodedArea[4] <= encodedArea[1]) {
            return null;
        }

        return new AABB(
                encodedArea[0],
                encodedArea[1],
                encodedArea[2],
                encodedArea[3],
                encodedArea[4],
                encodedArea[5]);
    }

    /**
     * When both arguments are null, the result is null.
     */
    public static AABB union(AABB first, AABB second) {
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }

        return new AABB(
                Math.min(first.minX, second.minX),
                Math.min(first.minY, second.minY),
                Math.min(first.minZ, second.minZ),
                Math.max(first.maxX, second.maxX),
                Math.max(first.maxY, second.maxY),
                Math.max(first.maxZ, second.maxZ)
        );
    }

    /**
     * A tracked village counts as affected if it is the changed village itself, or if the caller
     * reports the position as inside the changed village.
     */
    public static boolean isAffectedByVillageChange(
            int trackedVillageId,
            int changedVillageId,
            boolean isInsideChangedVillage
    ) {
        return trackedVillageId == changedVillageId || isInsideChangedVillage;
    }
}
