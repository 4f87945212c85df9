/*
 * Starts a test server for each case and reads the block changes sent to a joining player to check
 * decoy ores. The cases cover which enclosed blocks get decoys, that the picks repeat, that
 * turning camouflage off stops them, that the per-chunk cap holds, and that exposed ore is left
 * alone.
 */
package com.mirerex.antixrayop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Which blocks a protected player is shown as something else.
 */
class CamouflageRulesTest {

    @TempDir
    Path dir;

    @Test
    void someEnclosedBaseBlocksShowAsOresTheSameEachTime() throws Exception {
        try (TestServer server = TestServer.start(dir)) {
            // Sorted sets make the comparison ignore the order the blocks were sent in; equal sets
            // after the refresh show the decoy picks do not change between scans.
            Set<String> joined = new TreeSet<>(TestServer.oresSent(server.run("join Steve"), "Steve"));
            assertFalse(joined.isEmpty());

            List<String> refreshed = server.run("antixray refresh Steve");
            assertEquals(joined, new TreeSet<>(TestServer.oresSent(refreshed, "Steve")));
        }
    }

    @Test
    void noDecoysWithCamouflageOff() throws Exception {
        try (TestServer server = TestServer.start(dir, "camouflage.enabled", false)) {
            assertEquals(List.of(), TestServer.oresSent(server.run("join Steve"), "Steve"));
        }
    }

    @Test
    void neverMoreDecoysThanMaxPerChunk() throws Exception {
        try (TestServer server = TestServer.start(dir, "camouflage.max-per-chunk", 5, "camouflage.decoy-chance-percent", 25.0)) {
            Map<String, Integer> perChunk = new HashMap<>();
            for (String place : TestServer.oresSent(server.run("join Steve"), "Steve")) {
                String[] xyz = place.split(" ");
                // >> 4 rounds each block coordinate down to its chunk, so -17 lands in chunk -2,
                // as the chunk keys do.
                perChunk.merge((Integer.parseInt(xyz[0]) >> 4) + "," + (Integer.parseInt(xyz[2]) >> 4), 1, Integer::sum);
            }
            // 49 is a 7 by 7 square of chunks, and with a 25% chance every one of them is expected
            // to hold exactly the cap of 5.
            assertEquals(49, perChunk.size());
            assertTrue(perChunk.values().stream().allMatch(count -> count == 5), perChunk.toString());
        }
    }

    @Test
    void onlyEnclosedOresAreMasked() throws Exception {
        try (TestServer server = TestServer.start(dir)) {
            // Air at 6 -29 3 sits right above the second ore, so that ore is exposed and gets
            // nothing sent, while the ore at 3 -30 3 stays enclosed and is masked.
            List<String> joined = server.run("set 3 -30 3 DEEPSLATE_DIAMOND_ORE", "set 6 -30 3 DEEPSLATE_DIAMOND_ORE",
                    "set 6 -29 3 AIR", "join Steve");
            assertNotNull(TestServer.sentAt(joined, "Steve", 3, -30, 3));
            assertNull(TestServer.sentAt(joined, "Steve", 6, -30, 3));
        }
    }
}
