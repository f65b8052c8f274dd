package com.valdalix.mca_vampirism_compat.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdalix.mca_vampirism_compat.JobTestSupport;
import com.valdalix.mca_vampirism_compat.capability.ModCapabilities;
import com.valdalix.mca_vampirism_compat.trait.McaTraitBridge;
import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** An old save (upper-case trait id, 1.0.3 state payload) loads as a vampire; MCA editor trait edits convert or revert. */
class EditorTraitJobTest {
    @Test
    void legacySaveLoadsMigratedAndEditorEditsConvertAndRevert() throws Exception {
        VillagerEntityMCA original = JobTestSupport.spawnVillager();
        // A real villager is saved to get a complete tag. It is then discarded, so only the loaded
        // copy remains.
        CompoundTag saved = new CompoundTag();
        original.save(saved);
        original.discard();
        // Without the UUID, the loaded entity keeps a fresh one and cannot clash with the
        // discarded original.
        saved.remove("UUID");
        CompoundTag traits = new CompoundTag();
        // The old upper-case trait id, as older saves stored it.
        traits.putBoolean("VAMPIRISM_MCA_COMPAT:VAMPIRE", true);
        saved.put("Traits", traits);
        CompoundTag legacyState = new CompoundTag();
        legacyState.putBoolean("Converted", true);
        CompoundTag oldStick = new CompoundTag(); // a 1.20 item tag: "Count" byte, no components
        oldStick.putString("id", "minecraft:stick");
        oldStick.putByte("Count", (byte) 1);
        legacyState.putBoolean("OriginalMainHandItemSaved", true);
        legacyState.put("OriginalMainHandItem", oldStick);
        CompoundTag forgeCaps = new CompoundTag();
        // The legacy state sits under ForgeCaps, keyed by the mod's capability id.
        forgeCaps.put("mca_vampirism_compat:vampiric_villager", legacyState);
        saved.put("ForgeCaps", forgeCaps);

        // Read as the level loads an entity, before it joins (and before any state sync could set anything).
        VillagerEntityMCA villager = (VillagerEntityMCA) EntityType.create(saved, JobTestSupport.level()).orElseThrow();
        assertTrue(McaTraitBridge.hasVampireTrait(villager));
        // After loading, the upper-case key is gone while the trait is still present: the id was
        // migrated on read.
        assertFalse(villager.getTraits().save().contains("VAMPIRISM_MCA_COMPAT:VAMPIRE"));
        assertTrue(ModCapabilities.get(villager).orElseThrow().isConverted());
        assertEquals(Items.STICK, ModCapabilities.get(villager).orElseThrow().getOriginalMainHandItem().getItem());
        // The vampire state is only checked after the villager joins the level and one tick has
        // run.
        JobTestSupport.level().addFreshEntity(villager);
        JobTestSupport.tick(1);
        assertTrue(McaVampireStateService.isVampire(villager));

        // The editor's hunter trait turns the vampire into a hunter; no faction trait makes it human again.
        JobTestSupport.editTraits(villager, "vampirism_mca_compat:hunter");
        assertFalse(McaVampireStateService.isVampire(villager));
        assertTrue(McaHunterAlignmentService.isMcaHunterVillager(villager));
        // With no traits at all, the villager must lose both factions and its converted flag.
        JobTestSupport.editTraits(villager);
        JobTestSupport.tick(1);
        assertFalse(McaVampireStateService.isVampire(villager));
        assertFalse(McaHunterAlignmentService.isMcaHunterVillager(villager));
        assertFalse(ModCapabilities.get(villager).orElseThrow().isConverted());
    }
}
