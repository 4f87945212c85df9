/*
 * Runs the alert path with auto-punish or a webhook URL configured, then checks the command the
 * server runs and the JSON body that is posted. It also checks that the top list, ranked by score,
 * opens a chest of heads for a player but prints text for the console.
 */
package com.mirerex.antixrayop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Auto-punish, the Discord webhook and the heads chest of /antixray top.
 */
class PunishWebhookAndTopChestTest {

    @TempDir
    Path dir;

    @Test
    void alertMakesServerRunPunishCommand() throws Exception {
        try (TestServer server = TestServer.start(dir, "auto-punish.enabled", true)) {
            server.run(TestServer.oreRun(8));
            server.run("join Steve");
            List<String> mined = server.run(TestServer.breakRun("Steve", 8));
            // With auto-punish on, the alert on the eighth concealed ore makes the console run the
            // ban command for the miner.
            assertEquals(1, TestServer.count(mined, "[server] ran: ban Steve 30d X-ray is not allowed here."));
        }
    }

    @Test
    void alertPostsToDiscordWebhook() throws Exception {
        BlockingQueue<String> bodies = new ArrayBlockingQueue<>(4);
        // Port 0 lets the system pick a free loopback port, and the URL given to the plugin reads
        // it back from getAddress.
        HttpServer webhook = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        webhook.createContext("/hook", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Status 204 with length -1 answers with no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        webhook.start();
        try (TestServer server = TestServer.start(dir, "discord-webhook-url", "http://localhost:" + webhook.getAddress().getPort() + "/hook")) {
            server.run(TestServer.oreRun(8));
            server.run("join Steve");
            server.run(TestServer.breakRun("Steve", 8));
            // Waits up to 10 seconds, so a post that is not made during run is still caught; null
            // means none came.
            String body = bodies.poll(10, TimeUnit.SECONDS);
            // Checks for the field that names the mining player.
            assertTrue(body != null && body.contains("{\"name\":\"Player\",\"value\":\"Steve\""), String.valueOf(body));
        } finally {
            webhook.stop(0);
        }
    }

    @Test
    void topOpensHeadsChestForPlayerAndListsForConsole() throws Exception {
        try (TestServer server = TestServer.start(dir)) {
            server.run(TestServer.oreRun(3));
            server.run("join Steve", "join Alex", "join Admin op");
            // One player mines two concealed ores and the other one, which puts the first player
            // at the top of both the chest and the list.
            server.run("break Alex 0 -30 3", "break Steve 3 -30 3", "break Steve 6 -30 3");

            List<String> chest = server.run("as Admin antixray top");
            assertEquals(1, TestServer.count(chest, "[Admin] opens \"§c§lTop Suspicious Miners\""));
            assertEquals(1, TestServer.count(chest, "  0: PLAYER_HEAD §e#1 §fSteve | §7Score: §c"));
            assertEquals(1, TestServer.count(chest, "  1: PLAYER_HEAD §e#2 §fAlex | §7Score: §c"));

            List<String> list = server.run("antixray top");
            assertEquals(1, TestServer.count(list, "§e#1 §fSteve §7| score:"));
            assertEquals(1, TestServer.count(list, "§e#2 §fAlex §7| score:"));
            // The console gets text lines, and no chest opens for it.
            assertEquals(0, TestServer.count(list, "opens"));
        }
    }
}
