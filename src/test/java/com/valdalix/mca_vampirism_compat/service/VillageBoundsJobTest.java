package com.valdalix.mca_vampirism_compat.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdalix.mca_vampirism_compat.JobTestSupport;

import de.teamlapen.vampirism.blockentity.TotemBlockEntity;
import de.teamlapen.vampirism.core.ModFactions;
import de.teamlapen.vampirism.world.LevelFog;

import net.conczin.mca.server.world.data.Building;
import net.conczin.mca.server.world.data.Village;
import net.conczin.mca.server.world.data.VillageManager;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** A vampire totem inside an MCA village takes the village's footprint as its effect and fog area. */
class VillageBoundsJobTest {

    @Test
    void totemAreaAndFogFollowTheMcaVillage() throws Exception {
        ServerLevel level = JobTestSupport.level();
        BlockPos base = new BlockPos(-6000, 64, 8000);
        VillageManager villages = VillageManager.get(level);
        // Building from -50 to +50 in X and -40 to +40 in Z around the totem.
        Building house = villages.addBuilding(base.offset(-50, -2, -40), base.offset(50, 8, 40));
        TotemBlockEntity totem = VillageCaptureJobTest.placeTotem(level, base);
        assertTrue(totem.initiateCapture(ModFactions.VAMPIRE));
        totem.completeCapture(true);
        LevelFog fog = LevelFog.getOpt(level).orElseThrow();
        AABB nativeArea = totem.getVillageArea();

        // The whole footprint with the totem's own height; the fog reaches 4 blocks (the default margin) further.
        assertEquals(new AABB(base.getX() - 50, nativeArea.minY, base.getZ() - 40, base.getX() + 51, nativeArea.maxY,
                base.getZ() + 41), McaVillageEffectBoundsService.getEffectiveArea(totem));
        // Fog margin 4: 54 blocks west is inside, 55 is not.
        assertTrue(fog.isInsideArtificialVampireFogArea(base.offset(-54, 0, 0)));
        assertFalse(fog.isInsideArtificialVampireFogArea(base.offset(-55, 0, 0)));
        // Synced fog area in block coordinates: ±50 plus 4 gives ±54 in X, and ±40 plus 4 gives
        // ±44 in Z.
        assertArrayEquals(new int[] {base.getX() - 54, (int) nativeArea.minY, base.getZ() - 44, base.getX() + 54,
                (int) nativeArea.maxY, base.getZ() + 44}, totem.getUpdateTag(level.registryAccess()).getIntArray("mca_vamp_compat_fog_area"));

        // MCA grows the village: the fog follows.
        Building shed = villages.addBuilding(base.offset(51, 0, 0), base.offset(80, 4, 10));
        // The shed reaches +80, so the fog now reaches +84 and +83 is inside.
        assertTrue(fog.isInsideArtificialVampireFogArea(base.offset(83, 0, 0)));

        // MCA removes its buildings; with the last one gone the totem's native area is back.
        Village village = villages.findNearestVillage(base, 0).orElseThrow();
        village.removeBuilding(shed.getId());
        assertFalse(fog.isInsideArtificialVampireFogArea(base.offset(83, 0, 0)));
        village.removeBuilding(house.getId());
        // With no buildings left, the totem's own area is used unchanged.
        assertEquals(nativeArea, McaVillageEffectBoundsService.getEffectiveArea(totem));
        assertFalse(fog.isInsideArtificialVampireFogArea(base.offset(-50, 0, 0)));
        assertTrue(fog.isInsideArtificialVampireFogArea(base));

        // The totem removed: its fog goes with it.
        level.setBlockAndUpdate(base.above(), Blocks.AIR.defaultBlockState());
        assertFalse(fog.isInsideArtificialVampireFogArea(base));
    }
}
