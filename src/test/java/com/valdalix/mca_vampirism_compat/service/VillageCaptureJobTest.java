/*
 * Runs Vampirism village captures over MCA villagers. It checks that they are counted, kept as the
 * same entities and changed by faction. placeTotem builds a complete totem with a hunter table as
 * the village POI; it is package-visible because the village-bounds test also uses it. The first
 * test lets a vampire capture run with the infection chance at 1.0, then forces a hunter capture.
 * The second test calls Vampirism's and Vampirism Integrations' replacement code directly on an
 * MCA villager and on a vanilla one.
 */
package com.valdalix.mca_vampirism_compat.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdalix.mca_vampirism_compat.JobTestSupport;

import de.teamlapen.vampirism.api.event.VampirismVillageEvent;
import de.teamlapen.vampirism.blockentity.TotemBlockEntity;
import de.teamlapen.vampirism.core.ModBlocks;
import de.teamlapen.vampirism.core.ModEffects;
import de.teamlapen.vampirism.core.ModFactions;
import de.teamlapen.vampirism.entity.ExtendedCreature;
import de.teamlapen.vampirism_integrations.mca.AggressiveVillagerEntityMCA;
import de.teamlapen.vampirism_integrations.mca.MCAEventHandler;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;

import org.junit.jupiter.api.Test;

/** A Vampirism village capture with MCA villagers in the village. */
class VillageCaptureJobTest {

    /** A complete totem (base + top) with a village POI beside it, at its own far spot. */
    static TotemBlockEntity placeTotem(ServerLevel level, BlockPos base) {
        // The table three blocks east is the village POI. The block entity is read at the top
        // position, so the cast fails the test if the top block entity is missing.
        level.setBlockAndUpdate(base.offset(3, 0, 0), ModBlocks.HUNTER_TABLE.get().defaultBlockState());
        level.setBlockAndUpdate(base, ModBlocks.TOTEM_BASE.get().defaultBlockState());
        level.setBlockAndUpdate(base.above(), ModBlocks.TOTEM_TOP.get().defaultBlockState());
        return (TotemBlockEntity) level.getBlockEntity(base.above());
    }

    static VillagerEntityMCA villagerAt(BlockPos pos) throws Exception {
        VillagerEntityMCA villager = JobTestSupport.spawnVillager();
        // Adding 0.5 on x and z puts the villager at the centre of the block.
        villager.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        return villager;
    }

    @Test
    void vampireCaptureCountsMcaVillagersKeepsThemAndInfectsHumans() throws Exception {
        ServerLevel level = JobTestSupport.level();
        BlockPos base = new BlockPos(-6000, 64, 6000);
        TotemBlockEntity totem = placeTotem(level, base);
        VillagerEntityMCA human = villagerAt(base.offset(0, 0, 4));
        VillagerEntityMCA vampire = villagerAt(base.offset(0, 0, -4));
        // Making one villager a vampire before the capture is what lets it add strength to the
        // attacking side.
        ExtendedCreature.get(vampire).makeVampire();
        Object oldChance = JobTestSupport.setConfig("village_capture.vampireVillageCaptureInfectionChance", 1.0);
        try {
            assertTrue(totem.isActive());
            assertTrue(totem.initiateCapture(ModFactions.VAMPIRE));
            // The MCA vampire adds its strength to the attack; the human adds nothing over the base 1.
            var tag = totem.saveWithoutMetadata(level.registryAccess());
            assertEquals(3.0F, tag.getFloat("attack_strength"));
            assertEquals(1.0F, tag.getFloat("defend_strength"));
            // The run is 25 seconds at 20 ticks per second, which lets the vampire capture
            // complete by itself, unlike the forced hunter capture later.
            JobTestSupport.tick(20 * 25);
            assertSame(ModFactions.VAMPIRE, totem.getControllingFaction());
            for (VillagerEntityMCA villager : new VillagerEntityMCA[] {human, vampire}) {
                assertFalse(villager.isRemoved());
                assertSame(villager, level.getEntity(villager.getUUID()));
            }
            // Every villager inside the village area must be one of the two originals, so no
            // replacement entity was spawned.
            assertTrue(level.getEntitiesOfClass(Villager.class, totem.getVillageArea()).stream()
                    .allMatch(v -> v == human || v == vampire));
            assertTrue(human.hasEffect(ModEffects.SANGUINARE));
            assertFalse(vampire.hasEffect(ModEffects.SANGUINARE));

            // Hunters take the village back (forced, as Vampirism's capture command does): the infected human
            // is cured and made a hunter, the vampire stays a vampire.
            assertTrue(totem.initiateCapture(ModFactions.HUNTER));
            totem.completeCapture(true);
            assertSame(ModFactions.HUNTER, totem.getControllingFaction());
            assertFalse(human.hasEffect(ModEffects.SANGUINARE));
            // The hunter capture must also turn the cured human into an MCA hunter, while the
            // vampire keeps its state and does not become a hunter.
            assertTrue(McaHunterAlignmentService.isMcaHunterVillager(human));
            assertTrue(McaVampireStateService.isVampire(vampire));
            assertFalse(McaHunterAlignmentService.isMcaHunterVillager(vampire));
        } finally {
            JobTestSupport.setConfig("village_capture.vampireVillageCaptureInfectionChance", oldChance);
        }
    }

    /** Vampirism's and Vampirism Integrations' replacement code, reached when nothing cancelled MakeAggressive. */
    @Test
    void replacementCodeNeverReplacesMcaVillagers() throws Exception {
        ServerLevel level = JobTestSupport.level();
        VillagerEntityMCA villager = JobTestSupport.spawnVillager();
        // For an MCA villager, Vampirism's static entry must leave the entity alive, and makeAngry
        // must return null, meaning no aggressive copy is built.
        TotemBlockEntity.makeAgressive(villager);
        assertNull(AggressiveVillagerEntityMCA.makeAngry(villager));
        // The event is built with a null first argument and handed to Vampirism Integrations'
        // handler. The handler must cancel it for an MCA villager.
        VampirismVillageEvent.MakeAggressive event = new VampirismVillageEvent.MakeAggressive(null, villager);
        new MCAEventHandler().onCreateAggressiveVillager(event);
        assertTrue(event.isCanceled());
        assertFalse(villager.isRemoved());
        assertSame(villager, level.getEntity(villager.getUUID()));

        // A vanilla villager is still replaced by Vampirism.
        Villager plain = EntityType.VILLAGER.create(level);
        plain.moveTo(villager.getX() + 2, villager.getY(), villager.getZ());
        level.addFreshEntity(plain);
        TotemBlockEntity.makeAgressive(plain);
        // The vanilla villager is removed, which shows the replacement still runs for villagers
        // that are not MCA ones.
        assertTrue(plain.isRemoved());
    }
}
