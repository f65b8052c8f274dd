/*
 * Adds legacy keys to a ModConfigSpec builder supplied by the caller, so where these keys sit in
 * the spec depends on when each method is called.
 */
package com.valdalix.mca_vampirism_compat.config;

import net.neoforged.neoforge.common.ModConfigSpec;

final class McaLegacyBiteToml {
    private McaLegacyBiteToml() {
    }

    static void defineVampireFeedingOption(ModConfigSpec.Builder builder) {
        builder.comment("Legacy option retained for existing TOMLs. Since 2.1.8, native Vampirism and addons decide vampire-versus-vampire feeding.");
        builder.define("preventVampiresBitingVampires", true);
    }

    /**
     * A builder comment attaches to the next key defined, so here it labels the boolean and not
     * the range key after it.
     */
    static void definePlayerMeleeOptions(ModConfigSpec.Builder builder) {
        builder.comment("Legacy option retained for existing TOMLs. Player melee attacks are never classified as bites.");
        builder.define("vampirePlayerBiteDealsDamageToMcaVillagers", false);
        builder.defineInRange("vampirePlayerBiteDamageToMcaVillagers", 0.0D, 0.0D, 40.0D);
    }
}
