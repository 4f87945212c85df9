/*
 * Starts a server with out-of-range numbers and unknown material names, then checks what the
 * loaded settings hold and what start-up logged.
 */
package com.mirerex.antixrayop;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mirerex.antixrayop.config.PluginSettings;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PluginSettingsTest {

    @TempDir
    Path dir;

    @Test
    void clampsOutOfRangeValuesAndFallsBackOnInvalidMaterials() throws Exception {
        try (TestServer server = TestServer.start(dir,
                "scan-radius", 99,
                "detection.window-seconds", 1,
                "explosive-baits.power", 50.0,
                "hidden-materials", List.of("NOT_A_BLOCK", "COMPASS"),
                "camouflage.base-materials", List.of("BOGUS"))) {
            PluginSettings settings = server.plugin().getSettings();
            // 99 is cut to the top of the range, 12; a 1-second window is raised to 15; power 50
            // is cut to 10.
            assertEquals(12, settings.scanRadius());
            assertEquals(15, settings.detectionWindowSeconds());
            assertEquals(10.0F, settings.explosiveBaitsPower());
            // Neither hidden entry is accepted, so the default three ores come back, and the bogus
            // base material leaves the 12 default base blocks; the warnings checked below each
            // appear once.
            assertEquals(Set.of(Material.DIAMOND_ORE, Material.DEEPSLATE_DIAMOND_ORE, Material.ANCIENT_DEBRIS), settings.hiddenMaterials());
            assertEquals(12, settings.camouflageBaseBlocks().size());
            assertEquals(1, TestServer.count(server.startLog, "WARNING: Invalid hidden material in config.yml: NOT_A_BLOCK"));
            assertEquals(1, TestServer.count(server.startLog, "WARNING: Invalid material in config.yml at camouflage.base-materials: BOGUS"));
        }
    }
}
