// Stand-in for Bloodlines' CommonConfig: the Bloodknight feeding health limits.
package com.thedrofdoctoring.bloodlines.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public class CommonConfig {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /** A Bloodknight may feed on a vampire at or below this share of its health. */
    public static final ModConfigSpec.DoubleValue bloodknightVampireMinHealthFeedingPercentage = BUILDER
            .defineInRange("bloodknightVampireMinHealthFeedingPercentage", 0.25D, 0.0D, 1.0D);
    /** The same limit with the Feigned Mercy skill. */
    public static final ModConfigSpec.DoubleValue bloodknightFeignedVampireMaxHealthFeedingAmount = BUILDER
            .defineInRange("bloodknightFeignedVampireMaxHealthFeedingAmount", 0.5D, 0.0D, 1.0D);

    public static final ModConfigSpec SPEC = BUILDER.build();
}
