/*
 * Checks that a villager takes a hunter table three blocks east of it only once it has the hunter
 * trait. The villager is moved to a far coordinate first, so no other job site near the spawn
 * point can interfere. The finally block discards the villager and turns the table back to air,
 * because the level is shared with other tests.
 */
package com.valdalix.mca_vampirism_compat.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdalix.mca_vampirism_compat.JobTestSupport;
import com.valdalix.mca_vampirism_compat.trait.McaTraitBridge;

import de.teamlapen.vampirism.core.ModBlocks;
import de.teamlapen.vampirism.core.ModVillage;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** An MCA villager takes the hunter specialist job at the hunter table only when it is a hunter. */
class SpecialistProfessionJobTest {

    @Test
    void hunterTableTakesOnlyAHunter() throws Exception {
        ServerLevel level = JobTestSupport.level();
        VillagerEntityMCA villager = JobTestSupport.spawnVillager();
        villager.moveTo(-6000.5, 64, 12000.5);
        BlockPos table = villager.blockPosition().offset(3, 0, 0);
        level.setBlockAndUpdate(table, ModBlocks.HUNTER_TABLE.get().defaultBlockState());
        try {
            // Not a hunter: the claim of the table is refused and the table is free again.
            JobTestSupport.tick(40);
            assertEquals(VillagerProfession.NONE, villager.getVillagerData().getProfession());
            assertTrue(villager.getBrain().getMemory(MemoryModuleType.JOB_SITE).isEmpty());
            // Counting POIs at the table with HAS_SPACE shows the refused claim released the
            // table. A count of 0 would mean it was still held.
            assertEquals(1, level.getPoiManager().getInRange(type -> true, table, 0, PoiManager.Occupancy.HAS_SPACE).count());

            // The trait is added through the mod's bridge. Another 40 ticks then let the normal
            // job-site search find the same table again.
            McaTraitBridge.addHunterTrait(villager);
            JobTestSupport.tick(40);
            assertEquals(ModVillage.HUNTER_EXPERT.get(), villager.getVillagerData().getProfession());
            assertEquals(GlobalPos.of(level.dimension(), table), villager.getBrain().getMemory(MemoryModuleType.JOB_SITE).orElseThrow());
        } finally {
            villager.discard();
            level.setBlockAndUpdate(table, Blocks.AIR.defaultBlockState());
        }
    }
}
