/*
 * Each case starts a fresh server with the given settings, mines with one player and counts the
 * alert lines in what the server printed.
 */
package com.mirerex.antixrayop;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules that turn mining into alerts and escalations. With the defaults, a run of eight concealed
 * deepslate diamond ores alerts on the eighth (see ListenerJobsTest); each case here fails one rule.
 */
class DetectionRulesTest {

    private static final String ALERT = "[AntiXrayOP Alert] Steve";

    @TempDir
    Path dir;

    /**
     * Ores are laid before the join so they are masked, and therefore concealed, when mined; the
     * before commands run between join and mining, and alerts in their output count too.
     */
    private long alertsAfterMining(String[] before, int ores, Object... settings) throws Exception {
        try (TestServer server = TestServer.start(dir, settings)) {
            server.run(TestServer.oreRun(ores));
            server.run("join Steve");
            List<String> printed = new ArrayList<>(server.run(before));
            printed.addAll(server.run(TestServer.breakRun("Steve", ores)));
            return TestServer.count(printed, ALERT);
        }
    }

    @Test
    void eachThresholdHoldsAlertBack() throws Exception {
        assertEquals(0, alertsAfterMining(new String[0], 7), "fewer ores than min-ores-for-alert");
        // With 100 as the threshold, the eight ore breaks that alert under the defaults score too
        // low.
        assertEquals(0, alertsAfterMining(new String[0], 8, "detection.suspicious-score-threshold", 100.0), "score under the threshold");

        String[] stone = new String[40];
        for (int i = 0; i < stone.length; i++) {
            stone[i] = "break Steve " + i + " -30 20";
        }
        // Forty stone breaks plus eight ores make 48 blocks, and 8 / 48 is about 16.7%, under the
        // 18% ratio.
        assertEquals(0, alertsAfterMining(stone, 8), "ore ratio under 18% of the blocks mined");
    }

    @Test
    void oresThatWereNotMaskedDoNotCountAsConcealed() throws Exception {
        try (TestServer server = TestServer.start(dir)) {
            server.run("join Steve");
            // Ores set after the join were never masked for the player, so mining them records no
            // concealed hits and raises no alert.
            server.run(TestServer.oreRun(8));
            assertEquals(0, TestServer.count(server.run(TestServer.breakRun("Steve", 8)), ALERT));
            assertEquals(1, TestServer.count(server.run("antixray status Steve"), "Concealed ore hits: §f0"));
        }
    }

    @Test
    void cooldownHoldsNextAlertBack() throws Exception {
        // Ten ores pass the alert point at the eighth, yet only one alert is counted, so the ninth
        // and tenth fall inside the cooldown.
        assertEquals(1, alertsAfterMining(new String[0], 10));
    }

    @Test
    void miningAboveMaxAlertYIsNotScored() throws Exception {
        try (TestServer server = TestServer.start(dir)) {
            // At y 40 both the ore and the plain block are left unscored, so the ore and base
            // counts stay at 0/0.
            server.run("set 3 40 3 DIAMOND_ORE", "join Steve", "break Steve 3 40 3", "break Steve 5 40 5");
            assertEquals(1, TestServer.count(server.run("antixray status Steve"), "Mined ores/base: §f0§7/§f0"));
        }
    }

    @Test
    void escalationRunsCommandsNotifiesStaffAndWaitsForCooldown() throws Exception {
        try (TestServer server = TestServer.start(dir,
                "detection.escalation.enabled", true,
                "detection.escalation.min-alerts", 1,
                "detection.escalation.commands", List.of("kick %player% %alerts% alert(s) in %world% at %x% %y% %z%"))) {
            server.run(TestServer.oreRun(10));
            server.run("perm Mod antixrayop.alert", "join Mod", "join Steve");

            List<String> alerted = server.run(TestServer.breakRun("Steve", 8));
            assertEquals(1, TestServer.count(alerted, "Possible xray: §fSteve"));
            // Eight concealed ores alert but do not escalate, because the score is still below the
            // escalation threshold.
            assertEquals(0, TestServer.count(alerted, "[server] ran:"), "score 65.75 is under the escalation threshold 70");

            // One more concealed ore lifts the score past 70; the placeholders take the player,
            // the alert count 1, the world and the broken block's coordinates.
            List<String> escalated = server.run("break Steve 24 -30 3");
            assertEquals(List.of("[server] ran: kick Steve 1 alert(s) in world at 24 -30 3"),
                    escalated.stream().filter(line -> line.startsWith("[server]")).toList());
            assertEquals(1, TestServer.count(escalated, "[to Mod] §6[AntiXrayOP] §cEscalation triggered for §fSteve"));

            // While the escalation cooldown runs, another concealed ore runs no command.
            assertEquals(0, TestServer.count(server.run("break Steve 27 -30 3"), "[server] ran:"));
        }
    }
}
