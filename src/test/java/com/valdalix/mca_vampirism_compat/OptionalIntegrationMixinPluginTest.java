package com.valdalix.mca_vampirism_compat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdalix.mca_vampirism_compat.mixin.OptionalIntegrationMixinPlugin;

import org.junit.jupiter.api.Test;

/** The plugin applies an optional mixin only where its mod is present in the layout it was written for. */
class OptionalIntegrationMixinPluginTest {
    /**
     * Mixin names are full class names, hence the trailing dot.
     */
    private static final String PACKAGE = "com.valdalix.mca_vampirism_compat.mixin.";

    @Test
    void optionalMixinsFollowTheirTargets() {
        // shouldApplyMixin takes the target class name first, then the mixin class name. The
        // answers depend on which classes are on the test classpath.
        OptionalIntegrationMixinPlugin plugin = new OptionalIntegrationMixinPlugin();
        // The Bloodlines stand-in has the V3 handler only: V2 is skipped by its descriptor, V3 applies.
        assertFalse(plugin.shouldApplyMixin("com.thedrofdoctoring.bloodlines.capabilities.bloodlines.BloodlineEventHandler",
                PACKAGE + "BloodlinesBloodknightMixin"));
        assertTrue(plugin.shouldApplyMixin("com.thedrofdoctoring.bloodlines.capabilities.bloodlines.vamp.BloodlineBloodknight",
                PACKAGE + "BloodlinesBloodknightV3Mixin"));
        // An optional mixin whose target class is absent is skipped; a present one applies.
        assertFalse(plugin.shouldApplyMixin("de.maxhenkel.easyvillagers.blocks.AbsentBlock", PACKAGE + "EasyVillagersTraderBlockMixin"));
        assertTrue(plugin.shouldApplyMixin("de.maxhenkel.easyvillagers.blocks.TraderBlock", PACKAGE + "EasyVillagersTraderBlockMixin"));
        // The Werewolves mixins need Werewolves' own type, not their MCA target; the others always apply.
        assertTrue(plugin.shouldApplyMixin("net.conczin.mca.entity.VillagerEntityMCA", PACKAGE + "McaWerewolvesVillagerIdentityMixin"));
        // The target class does not exist, yet the mixin applies: non-optional mixins are never
        // checked against their target.
        assertTrue(plugin.shouldApplyMixin("net.minecraft.world.entity.Absent", PACKAGE + "MerchantMenuMixin"));
    }
}
