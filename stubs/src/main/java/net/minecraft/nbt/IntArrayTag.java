// Stand-in for Minecraft's IntArrayTag: an int array value.
package net.minecraft.nbt;

import java.util.Arrays;

/**
 * Exposes only the raw array, while Minecraft's version is also a list of IntTag elements.
 */
public final class IntArrayTag implements Tag {
    private final int[] data;

    public IntArrayTag(int[] data) {
        this.data = data;
    }

    public int[] getAsIntArray() {
        return data;
    }

    @Override
    public byte getId() {
        return TAG_INT_ARRAY;
    }

    @Override
    public Tag copy() {
        return new IntArrayTag(data.clone());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof IntArrayTag tag && Arrays.equals(tag.data, data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("[I;");
        for (int index = 0; index < data.length; index++) {
            text.append(index == 0 ? "" : ",").append(data[index]);
        }
        return text.append(']').toString();
    }
}
