/*
 * Checks the /antixray staff command end to end by starting a server in a fresh temporary folder,
 * feeding it console lines such as join, set, break, as and tab, and counting matching lines in
 * what they printed. Plain lines run as the console, "as Steve" runs a line as Steve, who lacks
 * the admin subcommands, and "join Admin op" adds an operator who has them. Each test closes its
 * server through try-with-resources so that the next test starts clean.
 */
package com.mirerex.antixrayop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of /antixray, typed at the console or by players.
 */
class StaffCommandTest {

    /**
     * JUnit injects a new empty folder for each test, and TestServer.start writes
     * plugins/AntiXrayOP/config.yml into it.
     */
    @TempDir
    Path dir;

    @Test
    void helpShowsAdminLinesOnlyToAdminsAndAdminSubcommandsAreRefused() throws Exception {
        try (TestServer server = TestServer.start(dir)) {
            server.run("join Steve");
            // The console sees the admin line "/antixray reload" in the help exactly once.
            assertEquals(1, TestServer.count(server.run("antixray"), "/antixray reload"));

            List<String> help = server.run("as Steve antixray");
            assertEquals(1, TestServer.count(help, "[to Steve] §e/antixray status"));
            // Steve's help holds the player lines but no admin line.
            assertEquals(0, TestServer.count(help, "/antixray reload"));
            assertEquals(1, TestServer.count(server.run("as Steve antixray clear all"), "[to Steve] §c[AntiXrayOP] You do not have permission."));
        }
    }

    @Test
    void statusReportsPlayerAndAsksConsoleForOne() throws Exception {
        try (TestServer server = TestServer.start(dir)) {
            server.run("join Steve");
            // A name that is not online is reported rather than looked up offline.
            assertEquals(1, TestServer.count(server.run("antixray status Ghost"), "Player not online: Ghost"));
            // The console has no status of its own, so without a name it gets the usage line.
            assertEquals(1, TestServer.count(server.run("antixray status"), "Usage: /antixray status <player>"));

            // Without a name, Steve gets his own status.
            List<String> status = server.run("as Steve antixray status");
            assertEquals(1, TestServer.count(status, "[to Steve] §7Player: §fSteve"));
            assertEquals(1, TestServer.count(status, "[to Steve] §7Protection active: §aYES"));
        }
    }

    @Test
    void recentListsMinedOresAndReportsInvalidNumber() throws Exception {
        try (TestServer server = TestServer.start(dir)) {
            // oreRun(2) sets enclosed ores at x 0 and x 3, y -30, z 3, and breakRun(2) breaks
            // those same two places.
            server.run(TestServer.oreRun(2));
            server.run("join Steve");
            server.run(TestServer.breakRun("Steve", 2));

            // A limit that is not a number is reported as such.
            assertEquals(1, TestServer.count(server.run("antixray recent Steve x"), "Invalid number: x"));
            // With a limit of 1 only one ore is listed, so each expected text appears once; it is
            // marked concealed because oreRun enclosed it.
            List<String> recent = server.run("antixray recent Steve 1");
            assertEquals(1, TestServer.count(recent, "DEEPSLATE_DIAMOND_ORE §8| §fY -30"));
            assertEquals(1, TestServer.count(recent, "§cconcealed"));
        }
    }

    @Test
    void reloadAppliesEditedConfig() throws Exception {
        try (TestServer server = TestServer.start(dir)) {
            // Swaps the "- world" list entry for world_nether in the saved file; the match needs
            // the trailing newline, and if the file's layout changes the replace does nothing and
            // the status check below fails.
            Files.writeString(server.configFile(), Files.readString(server.configFile()).replace("- world\n", "- world_nether\n"));
            server.run("join Steve");

            assertEquals(1, TestServer.count(server.run("antixray reload"), "Configuration reloaded and obfuscation refreshed."));
            // Steve stands in world, which the reloaded config no longer lists, so he is
            // unprotected.
            assertEquals(1, TestServer.count(server.run("antixray status Steve"), "Protection active: §cNO"));
        }
    }

    @Test
    void clearForgetsOnePlayerOrAll() throws Exception {
        try (TestServer server = TestServer.start(dir)) {
            server.run(TestServer.oreRun(2));
            // Steve breaks the ore at x 0 and Alex the one at x 3, so each has one mined ore.
            server.run("join Steve", "join Alex", "break Steve 0 -30 3", "break Alex 3 -30 3");

            assertEquals(1, TestServer.count(server.run("antixray clear Steve"), "Cleared detection data for §fSteve"));
            assertEquals(1, TestServer.count(server.run("antixray status Steve"), "Mined ores/base: §f0§7/§f0"));
            // Clearing Steve leaves Alex's count at 1/1.
            assertEquals(1, TestServer.count(server.run("antixray status Alex"), "Mined ores/base: §f1§7/§f1"));

            server.run("antixray clear all");
            // "clear all" drops Alex's data too.
            assertEquals(1, TestServer.count(server.run("antixray status Alex"), "Mined ores/base: §f0§7/§f0"));
        }
    }

    @Test
    void toggleStopsMaskingAndBringsItBack() throws Exception {
        try (TestServer server = TestServer.start(dir)) {
            // The ore is there before Steve joins, so he is masked from the start.
            server.run("set 3 -30 3 DEEPSLATE_DIAMOND_ORE", "join Steve");

            List<String> off = server.run("antixray toggle Steve");
            assertEquals(1, TestServer.count(off, "[to Steve] §e[AntiXrayOP] Temporary bypass enabled for your session."));
            // With the bypass on, Steve is sent the real ore at that place.
            assertEquals("DEEPSLATE_DIAMOND_ORE", TestServer.sentAt(off, "Steve", 3, -30, 3));

            List<String> on = server.run("antixray toggle Steve");
            assertEquals(1, TestServer.count(on, "[to Steve] §c[AntiXrayOP] Temporary bypass disabled. Protection re-applied."));
            // The mask may be either DEEPSLATE or TUFF, so the test accepts both.
            assertTrue(List.of("DEEPSLATE", "TUFF").contains(TestServer.sentAt(on, "Steve", 3, -30, 3)));
        }
    }

    @Test
    void refreshMasksOreSetSinceJoin() throws Exception {
        try (TestServer server = TestServer.start(dir)) {
            // The ore is set after both players joined, so neither was masked for it yet.
            server.run("join Steve", "join Alex", "set 3 -30 3 DEEPSLATE_DIAMOND_ORE");

            List<String> one = server.run("antixray refresh Steve");
            assertEquals(1, TestServer.count(one, "Refreshed anti-xray view for §fSteve"));
            // Refreshing Steve sends a block at that place to Steve and nothing to Alex.
            assertTrue(TestServer.sentAt(one, "Steve", 3, -30, 3) != null && TestServer.sentAt(one, "Alex", 3, -30, 3) == null);

            List<String> all = server.run("antixray refresh all");
            assertEquals(1, TestServer.count(all, "Refreshed anti-xray view for all online players."));
            // "all" then sends it to Alex as well.
            assertTrue(TestServer.sentAt(all, "Alex", 3, -30, 3) != null);
        }
    }

    @Test
    void tabCompletesSubcommandsAndPlayerNames() throws Exception {
        try (TestServer server = TestServer.start(dir)) {
            server.run("join Steve", "join Admin op");
            // Steve is offered only the player subcommands.
            assertEquals(List.of("[tab] status, recent, top"), server.run("tab Steve antixray "));
            // The "t" prefix filters the admin list down to top and toggle, in that order.
            assertEquals(List.of("[tab] top, toggle"), server.run("tab Admin antixray t"));
            // After clear, "all" comes first, then online players in join order.
            assertEquals(List.of("[tab] all, Steve, Admin"), server.run("tab Admin antixray clear "));
        }
    }
}
