/*
 * Drives a test server through scripted player actions and checks the block changes, messages,
 * explosions and inventory events that the listeners produce. The cases cover masking on join,
 * move and world change, revealing beside a break, and alerting on a run of concealed ores. They
 * also cover ignoring placed ore, bait explosions and the locked heads chest.
 */
package com.mirerex.antixrayop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of the player, block and GUI listeners, through the plugin as the server runs it.
 */
class ListenerJobsTest {

    @TempDir
    Path dir;

    @Test
    void joiningPlayerSeesEnclosedOreAsStoneUnlessBypassed() throws Exception {
        try (TestServer server = TestServer.start(dir)) {
            List<String> lines = server.run("set 3 30 3 DIAMOND_ORE", "perm Alex antixrayop.bypass", "join Steve", "join Alex");
            // An enclosed ore is sent as one of four stone types, and the player with the bypass
            // permission receives no block changes at all.
            assertTrue(Set.of("STONE", "ANDESITE", "DIORITE", "GRANITE").contains(TestServer.sentAt(lines, "Steve", 3, 30, 3)));
            assertEquals(0, TestServer.count(lines, "[Alex] block"));
        }
    }

    @Test
    void movingIntoAnotherChunkMasksItsEnclosedOre() throws Exception {
        try (TestServer server = TestServer.start(dir)) {
            List<String> joined = server.run("set 85 -30 5 DEEPSLATE_DIAMOND_ORE", "join Steve");
            // 85 >> 4 is chunk 5, out of reach from the join spot in chunk 0, so nothing is sent
            // for that ore yet.
            assertNull(TestServer.sentAt(joined, "Steve", 85, -30, 5));

            List<String> moved = server.run("move Steve 40 64 0");
            // From x 40, in chunk 2, chunk 5 is in reach and its enclosed ore is masked on
            // arrival.
            assertNotNull(TestServer.sentAt(moved, "Steve", 85, -30, 5));
        }
    }

    @Test
    void breakingBesideMaskedOreShowsTheOre() throws Exception {
        try (TestServer server = TestServer.start(dir)) {
            List<String> joined = server.run("set 3 -30 3 DEEPSLATE_DIAMOND_ORE", "join Steve");
            assertNotNull(TestServer.sentAt(joined, "Steve", 3, -30, 3));

            List<String> broken = server.run("break Steve 4 -30 3");
            // Breaking at x 4 exposes the ore at x 3, and the radius-1 reveal sends its real type.
            assertEquals("DEEPSLATE_DIAMOND_ORE", TestServer.sentAt(broken, "Steve", 3, -30, 3));
        }
    }

    @Test
    void changingWorldSendsNoBlocksOfTheOldWorldAndMasksOnReturn() throws Exception {
        try (TestServer server = TestServer.start(dir)) {
            server.run("set 3 -30 3 DEEPSLATE_DIAMOND_ORE", "join Steve");

            List<String> moved = server.run("move Steve 0 64 0 world_nether");
            // The move to the nether produces no block lines for the player.
            assertEquals(0, TestServer.count(moved, "[Steve] block"));

            List<String> back = server.run("move Steve 0 64 0 world");
            // Coming back masks the enclosed ore again.
            assertNotNull(TestServer.sentAt(back, "Steve", 3, -30, 3));
        }
    }

    @Test
    void runOfConcealedOresAlertsStaffOrLogsWarning() throws Exception {
        try (TestServer server = TestServer.start(dir)) {
            server.run(TestServer.oreRun(8));
            server.run("perm Mod antixrayop.alert", "join Mod", "join Steve");
            List<String> mined = server.run(TestServer.breakRun("Steve", 8));
            // With a player online who holds the alert permission, the alert reaches that player
            // as a chat message.
            assertEquals(1, TestServer.count(mined, "[to Mod] §c[AntiXrayOP] §ePossible xray: §fSteve"));
        }
        // A second server in its own directory, with only the miner online, shows the alert in the
        // server log as a warning.
        try (TestServer server = TestServer.start(dir.resolve("alone"))) {
            server.run(TestServer.oreRun(8));
            server.run("join Steve");
            List<String> mined = server.run(TestServer.breakRun("Steve", 8));
            assertEquals(1, TestServer.count(mined, "[AntiXrayOP] WARNING: [AntiXrayOP Alert] Steve"));
        }
    }

    @Test
    void oreThePlayerPlacedIsNotCounted() throws Exception {
        try (TestServer server = TestServer.start(dir)) {
            server.run("join Steve", "place Steve 5 -30 5 DEEPSLATE_DIAMOND_ORE", "break Steve 5 -30 5");
            // The place listener marks the placed ore, so breaking it counts as neither ore nor
            // base block.
            assertEquals(1, TestServer.count(server.run("antixray status Steve"), "Mined ores/base: §f0§7/§f0"));
        }
    }

    @Test
    void explosiveBaitExplodesWhenDecoyIsDugNotRealOre() throws Exception {
        // A chance of 100 makes every eligible break explode, and the higher decoy chance is
        // relied on to give a decoy besides the real ore.
        try (TestServer server = TestServer.start(dir,
                "explosive-baits.enabled", true, "explosive-baits.chance-percent", 100.0, "camouflage.decoy-chance-percent", 25.0)) {
            List<String> joined = server.run("set 3 -30 3 DEEPSLATE_DIAMOND_ORE", "join Steve");
            // Any ore sent other than the real one at 3 -30 3 is a decoy.
            String decoy = TestServer.oresSent(joined, "Steve").stream().filter(place -> !place.equals("3 -30 3")).findFirst().orElseThrow();

            List<String> dug = server.run("break Steve " + decoy);
            // Power 4.0 is the default bait power, since the test leaves that setting unset.
            assertEquals(1, TestServer.count(dug, "[world] explosion at " + decoy + " power 4.0"));
            // The real ore is a hidden material, so mining it sets off nothing even at a 100%
            // chance.
            assertEquals(0, TestServer.count(server.run("break Steve 3 -30 3"), "explosion"));
        }
    }

    @Test
    void clickInHeadsChestIsCancelled() throws Exception {
        try (TestServer server = TestServer.start(dir)) {
            server.run("set 3 -30 3 DEEPSLATE_DIAMOND_ORE", "join Steve", "join Admin op", "break Steve 3 -30 3");
            List<String> opened = server.run("as Admin antixray top");
            assertEquals(1, TestServer.count(opened, "0: PLAYER_HEAD §e#1 §fSteve"));

            // No "takes" line after the click shows that the click in the heads chest was
            // cancelled.
            assertEquals(0, TestServer.count(server.run("click Admin 0"), "takes"));
        }
    }
}
