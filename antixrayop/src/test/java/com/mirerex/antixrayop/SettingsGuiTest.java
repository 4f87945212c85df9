/*
 * Drives the settings GUI by clicking slots as an operator, then checks the saved config file, the
 * reloaded settings and which screen opens. From the dashboard, slot 30 opens Detection, 28 opens
 * Protection and 32 opens Lists. Inside those screens, 45 goes back and 53 either opens Lists or
 * resets the list being edited.
 */
package com.mirerex.antixrayop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of the /antixrayop settings GUI: each click edits plugins/AntiXrayOP/config.yml and reloads the settings.
 */
class SettingsGuiTest {

    private static final String DASHBOARD = "[Admin] opens \"§8AntiXrayOP §7Dashboard\"";

    @TempDir
    Path dir;

    @Test
    void opensDashboardOnlyForPlayersWithAccess() throws Exception {
        try (TestServer server = TestServer.start(dir)) {
            server.run("join Steve", "join Admin op");
            // The console is refused because the GUI needs a player, a non-op without access is
            // told so, and an op gets the dashboard.
            assertEquals(1, TestServer.count(server.run("antixrayop"), "Only players can use this command."));
            assertEquals(1, TestServer.count(server.run("as Steve antixrayop"), "[to Steve] §c[AntiXrayOP] You do not have GUI access."));
            assertEquals(1, TestServer.count(server.run("as Admin antixrayop"), DASHBOARD));
        }
    }

    @Test
    void toggleFlipsItsKeyAndReloads() throws Exception {
        try (TestServer server = TestServer.start(dir)) {
            server.run("join Admin op", "as Admin antixrayop");
            List<String> reopened = server.run("click Admin 10");

            // getBoolean defaults to true here, so this passes only if the file really holds
            // false; the button is redrawn as BEDROCK.
            assertFalse(server.savedConfig().getBoolean("strict-hide-all", true));
            assertFalse(server.plugin().getSettings().strictHideAll());
            assertEquals(1, TestServer.count(reopened, "  10: BEDROCK §cStrict Hide All"));
        }
    }

    @Test
    void numberMovesByItsStepsWithinItsRange() throws Exception {
        try (TestServer server = TestServer.start(dir)) {
            // Slot 28 opens Protection, where slot 10 edits scan-radius.
            server.run("join Admin op", "as Admin antixrayop", "click Admin 28");

            // Plain clicks step by 1: the default 5 becomes 6, then goes back to 5.
            server.run("click Admin 10 LEFT");
            assertEquals(6, server.savedConfig().getInt("scan-radius"));
            server.run("click Admin 10 RIGHT");
            assertEquals(5, server.savedConfig().getInt("scan-radius"));
            // Shift clicks step by 3: 5 goes to 8, then 11, and the next step, 14, is held at the
            // maximum of 12.
            server.run("click Admin 10 SHIFT_LEFT", "click Admin 10 SHIFT_LEFT", "click Admin 10 SHIFT_LEFT");
            assertEquals(12, server.savedConfig().getInt("scan-radius"));
            server.run("click Admin 10 SHIFT_RIGHT");
            // 12 - 3 = 9, read from the reloaded settings, shows that each click also reloads.
            assertEquals(9, server.plugin().getSettings().scanRadius());
        }
    }

    @Test
    void tuningAndListScreensOpenAndGoBack() throws Exception {
        try (TestServer server = TestServer.start(dir)) {
            server.run("join Admin op", "as Admin antixrayop");
            // Each click lands on whatever screen the last one left open, so the order matters:
            // Detection, back, Protection, Lists, Base Blocks, back to Lists, Decoy Ores, back,
            // Hidden Ores, back to Lists, back to the Dashboard.
            assertEquals(1, TestServer.count(server.run("click Admin 30"), "opens \"§8AntiXrayOP §7Detection\""));
            assertEquals(1, TestServer.count(server.run("click Admin 45"), DASHBOARD));
            assertEquals(1, TestServer.count(server.run("click Admin 28"), "opens \"§8AntiXrayOP §7Protection\""));
            assertEquals(1, TestServer.count(server.run("click Admin 53"), "opens \"§8AntiXrayOP §7Lists\""));
            assertEquals(1, TestServer.count(server.run("click Admin 20"), "opens \"§8AntiXrayOP §7Base Blocks\""));
            assertEquals(1, TestServer.count(server.run("click Admin 45"), "opens \"§8AntiXrayOP §7Lists\""));
            assertEquals(1, TestServer.count(server.run("click Admin 24"), "opens \"§8AntiXrayOP §7Decoy Ores\""));
            server.run("click Admin 45");
            assertEquals(1, TestServer.count(server.run("click Admin 28"), "opens \"§8AntiXrayOP §7Hidden Ores\""));
            server.run("click Admin 45");
            assertEquals(1, TestServer.count(server.run("click Admin 45"), DASHBOARD));
        }
    }

    @Test
    void baseBlockTogglesAndResetsToDefaults() throws Exception {
        try (TestServer server = TestServer.start(dir)) {
            // Slot 32 opens Lists and 20 opens its Base Blocks screen, whose printed contents give
            // the slot STONE is shown in.
            server.run("join Admin op", "as Admin antixrayop", "click Admin 32");
            List<String> opened = server.run("click Admin 20");

            server.run("click Admin " + TestServer.slotOf(opened, "STONE"));
            List<String> base = server.savedConfig().getStringList("camouflage.base-materials");
            // Removing STONE from the 12 defaults leaves 11 written to the file.
            assertEquals(11, base.size());
            assertFalse(base.contains("STONE"));

            server.run("click Admin 53");
            // Slot 53 resets the list, writing all 12 defaults back.
            assertEquals(12, server.savedConfig().getStringList("camouflage.base-materials").size());
        }
    }

    @Test
    void decoyOreTogglesAndFollowsHiddenOresAgain() throws Exception {
        try (TestServer server = TestServer.start(dir)) {
            server.run("join Admin op", "as Admin antixrayop", "click Admin 32");
            List<String> opened = server.run("click Admin 24");

            server.run("click Admin " + TestServer.slotOf(opened, "COAL_ORE"));
            // With no decoy list set, decoys follow the hidden ores, so the first toggle writes
            // those three plus COAL_ORE, in sorted order.
            assertEquals(List.of("ANCIENT_DEBRIS", "COAL_ORE", "DEEPSLATE_DIAMOND_ORE", "DIAMOND_ORE"),
                    server.savedConfig().getStringList("camouflage.decoy-materials"));

            server.run("click Admin 53");
            // The reset writes an empty list, and the settings then use the hidden materials as
            // decoys again.
            assertEquals(List.of(), server.savedConfig().getStringList("camouflage.decoy-materials"));
            assertEquals(server.plugin().getSettings().hiddenMaterials(), server.plugin().getSettings().camouflageDecoyMaterials());
        }
    }

    @Test
    void hiddenOreTogglesButLastOneStays() throws Exception {
        try (TestServer server = TestServer.start(dir, "hidden-materials", List.of("DIAMOND_ORE"))) {
            server.run("join Admin op", "as Admin antixrayop", "click Admin 32");
            List<String> opened = server.run("click Admin 28");

            List<String> refused = server.run("click Admin " + TestServer.slotOf(opened, "DIAMOND_ORE"));
            // Removing the only hidden ore is refused, and the file keeps it.
            assertEquals(1, TestServer.count(refused, "You must keep at least 1 hidden material."));
            assertEquals(List.of("DIAMOND_ORE"), server.savedConfig().getStringList("hidden-materials"));

            server.run("click Admin " + TestServer.slotOf(opened, "COAL_ORE"));
            // Adding COAL_ORE keeps the written list sorted.
            assertEquals(List.of("COAL_ORE", "DIAMOND_ORE"), server.savedConfig().getStringList("hidden-materials"));
        }
    }

    @Test
    void actionButtonsReloadRefreshClearAndClose() throws Exception {
        try (TestServer server = TestServer.start(dir)) {
            server.run("set 3 -30 3 DEEPSLATE_DIAMOND_ORE", "join Steve", "join Admin op", "break Steve 3 -30 3",
                    "set 6 -30 3 DEEPSLATE_DIAMOND_ORE", "as Admin antixrayop");

            // Changes config.yml on disk outside the GUI so the reload button has a change to pick
            // up.
            Files.writeString(server.configFile(), Files.readString(server.configFile()).replace("bypass-ops: false", "bypass-ops: true"));
            assertEquals(1, TestServer.count(server.run("click Admin 37"), "Reloaded config.yml from disk."));
            assertTrue(server.plugin().getSettings().bypassOps());

            List<String> refreshed = server.run("click Admin 39");
            assertEquals(1, TestServer.count(refreshed, "Refreshed anti-xray views for protected players."));
            // The ore set at 6 -30 3 after the join had no mask until this refresh sends one.
            assertTrue(TestServer.sentAt(refreshed, "Steve", 6, -30, 3) != null);

            assertEquals(1, TestServer.count(server.run("click Admin 41"), "Cleared live detection memory."));
            // After clearing, the ore mined earlier no longer shows in the status counts.
            assertEquals(1, TestServer.count(server.run("antixray status Steve"), "Mined ores/base: §f0§7/§f0"));

            // The close button produces exactly one line, the inventory closing.
            assertEquals(List.of("[Admin] closes inventory"), server.run("click Admin 49"));
        }
    }
}
