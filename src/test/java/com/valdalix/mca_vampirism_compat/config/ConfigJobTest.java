package com.valdalix.mca_vampirism_compat.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.valdalix.mca_vampirism_compat.JobTestSupport;
import de.teamlapen.vampirism.world.LevelFog;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.fml.config.ConfigTracker;
import org.junit.jupiter.api.Test;

/** The common config file is written with the spec's defaults, read back after a reload, and a reload refreshes totems. */
class ConfigJobTest {
    private static final String FOG_MARGIN = "mcaVillageEffects.mcaVillageFogBorderMarginBlocks";

    @Test
    void configFileHoldsDefaultsAndReloadRefreshesTrackedTotems() throws Exception {
        ServerLevel level = JobTestSupport.level();
        Path file = ConfigTracker.INSTANCE.getConfigDir().resolve("mca_vamp_compat-common.toml");
        CommentedConfig defaults = CommentedConfig.inMemory();
        // correct() fills an empty config with every spec default, so the file on disk must hold
        // exactly these values and nothing else.
        McaVampirismCompatConfig.SPEC.correct(defaults);
        try (CommentedFileConfig written = CommentedFileConfig.builder(file, TomlFormat.instance()).build()) {
            written.load();
            assertEquals(defaults.valueMap(), written.valueMap());
        }

        // A vampire totem in an MCA village whose box ends at x = 2024 (Vampirism's own area at 2023): with the
        // default margin of 4 the fog stops at 2028, so 2031 lies outside until the margin grows.
        JobTestSupport.totemVillage(new BlockPos(2000, 64, 4000), "vampirism:vampire");
        LevelFog fog = LevelFog.getOpt(level).orElseThrow();
        // 2024 + 7 = 2031. The default margin of 4 ends the fog at 2028; a margin of 10 reaches
        // 2034.
        BlockPos sevenOut = new BlockPos(2024 + 7, 64, 4000);
        assertFalse(fog.isInsideArtificialVampireFogArea(sevenOut));

        // The old value is restored in finally so other tests keep the default margin.
        Object old = JobTestSupport.setConfig(FOG_MARGIN, 10);
        try {
            assertEquals(10, McaVampirismCompatConfig.mcaVillageFogBorderMarginBlocks());
            assertTrue(fog.isInsideArtificialVampireFogArea(sevenOut));
        } finally {
            JobTestSupport.setConfig(FOG_MARGIN, old);
        }
        // After the restore the already tracked totem shrinks its fog again, with no respawn
        // needed.
        assertEquals(4, McaVampirismCompatConfig.mcaVillageFogBorderMarginBlocks());
        assertFalse(fog.isInsideArtificialVampireFogArea(sevenOut));
    }
}
