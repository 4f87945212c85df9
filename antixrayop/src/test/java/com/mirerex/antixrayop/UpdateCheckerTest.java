/*
 * Checks the update notice by serving a version list from a loopback HTTP server and pointing the
 * system property TestServer.MODRINTH_API at it before the server starts. The finally block
 * restores the property, so later tests go back to the closed local port.
 */
package com.mirerex.antixrayop;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Modrinth update check, against a local server that lists a newer version.
 */
class UpdateCheckerTest {

    @TempDir
    Path dir;

    @Test
    void operatorWhoJoinsIsToldOfNewerVersion() throws Exception {
        // 9.9.9 is newer than the plugin's version, so it is the one announced.
        byte[] versions = "[{\"version_number\":\"9.9.9\"},{\"version_number\":\"1.0.0\"}]".getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer modrinth = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        modrinth.createContext("/v2/project/49CeslFb/version", exchange -> {
            exchange.sendResponseHeaders(200, versions.length);
            exchange.getResponseBody().write(versions);
            exchange.close();
        });
        modrinth.start();
        // This is set before start because TestServer.start only fills the property when it is
        // absent.
        String previous = System.setProperty(TestServer.MODRINTH_API, "http://localhost:" + modrinth.getAddress().getPort() + "/v2");
        try (TestServer server = TestServer.start(dir)) {
            assertEquals(1, TestServer.count(server.startLog, "INFO: A new version of AntiXrayOP is out: 9.9.9"));
            List<String> joined = server.run("join Admin op", "join Steve");
            assertEquals(1, TestServer.count(joined, "[to Admin] §6[AntiXrayOP] §eA new version is out: §f9.9.9"));
            // Steve is not an operator, so he is sent no message at all.
            assertEquals(0, TestServer.count(joined, "[to Steve]"));
        } finally {
            System.setProperty(TestServer.MODRINTH_API, previous == null ? "http://localhost:1" : previous);
            modrinth.stop(0);
        }
    }
}
