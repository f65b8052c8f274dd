// Stand-in for Minecraft's DimensionType: sky light, fixed time and build height of a dimension.
package net.minecraft.world.level.dimension;

import java.util.OptionalLong;

public record DimensionType(OptionalLong fixedTime, boolean hasSkyLight, boolean hasCeiling, int minY, int height) {
    public boolean hasFixedTime() {
        return fixedTime.isPresent();
    }

    /**
     * Returns double; Minecraft's returns float.
     */
    public double timeOfDay(long dayTime) {
        double dayFraction = frac(fixedTime.orElse(dayTime) / 24000.0 - 0.25);
        double smoothed = 0.5 - Math.cos(dayFraction * Math.PI) / 2.0;
        return (dayFraction * 2.0 + smoothed) / 3.0;
    }

    private static double frac(double value) {
        return value - Math.floor(value);
    }
}
