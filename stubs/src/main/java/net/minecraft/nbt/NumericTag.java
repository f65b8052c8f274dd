// Stand-in for Minecraft's NumericTag: a number tag readable as any primitive.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract Number getAsNumber();

    /**
     * Truncates toward zero, whereas Minecraft's float and double tags floor, so -1.5 gives -1
     * here and -2 there.
     */
    public long getAsLong() {
        return getAsNumber().longValue();
    }

    public int getAsInt() {
        return getAsNumber().intValue();
    }

    public byte getAsByte() {
        return getAsNumber().byteValue();
    }

    public float getAsFloat() {
        return getAsNumber().floatValue();
    }

    public double getAsDouble() {
        return getAsNumber().doubleValue();
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public String getAsString() {
        return getAsNumber().toString();
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && ((NumericTag) other).getAsNumber().equals(getAsNumber());
    }

    @Override
    public int hashCode() {
        return getAsNumber().hashCode();
    }
}
