package com.mirerex.antixrayop;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.configuration.file.FileConfiguration;
import standin.StandInServer;

/**
 * The stand-in server in a temporary folder, with the plugin from the test classpath, driven by console lines.
 */
final class TestServer implements AutoCloseable {

    /**
     * System property holding the Modrinth API base address that the update check uses.
     */
    static final String MODRINTH_API = "antixrayop.modrinth-api";
    /**
     * Matches a sent-block line such as "[Steve] block 3 -30 3 -> STONE"; the groups are player,
     * x, y, z and material.
     */
    private static final Pattern BLOCK_SENT = Pattern.compile("\\[(\\w+)] block (-?\\d+) (-?\\d+) (-?\\d+) -> (\\w+)");

    /**
     * The lines printed while the server was starting.
     */
    final List<String> startLog;
    private final Path dir;
    private final StandInServer server;

    private TestServer(Path dir, StandInServer server, List<String> startLog) {
        this.dir = dir;
        this.server = server;
        this.startLog = startLog;
    }

    /** Starts with the jar's config.yml, changed by the path-value pairs given. */
    static TestServer start(Path dir, Object... settings) throws Exception {
        // No test reaches Modrinth: a closed local port unless a test opens its own server.
        System.getProperties().putIfAbsent(MODRINTH_API, "http://localhost:1");
        // Each test starts from the plugin's own config.yml on the test classpath.
        FileConfiguration config = new FileConfiguration();
        try (Reader reader = new InputStreamReader(TestServer.class.getResourceAsStream("/config.yml"), StandardCharsets.UTF_8)) {
            config.load(reader);
        }
        // The settings alternate path and value; an odd count or a path that is not a String
        // throws.
        for (int i = 0; i < settings.length; i += 2) {
            config.set((String) settings[i], settings[i + 1]);
        }
        // Written before the server starts, so the plugin reads the changed file.
        config.save(configFile(dir));
        // The console echo goes to a null stream; tests check only the lines that start() and
        // line() return.
        StandInServer server = new StandInServer(dir, TestServer.class.getClassLoader(), new PrintStream(OutputStream.nullOutputStream()));
        return new TestServer(dir, server, server.start());
    }

    static Path configFile(Path dir) {
        return dir.resolve("plugins").resolve("AntiXrayOP").resolve("config.yml");
    }

    Path configFile() {
        return configFile(dir);
    }

    FileConfiguration savedConfig() throws Exception {
        FileConfiguration config = new FileConfiguration();
        config.load(configFile());
        return config;
    }

    AntiXrayOPPlugin plugin() {
        return (AntiXrayOPPlugin) server.getPlugin("AntiXrayOP");
    }

    /** Runs the console lines and answers all they printed. */
    List<String> run(String... lines) {
        List<String> printed = new ArrayList<>();
        for (String line : lines) {
            // Lines run in order, and their output is gathered into one list so assertions can
            // search all of it.
            printed.addAll(server.line(line));
        }
        return printed;
    }

    /** Console lines that put an enclosed deepslate diamond ore at every third block along x, from x 0, at y -30. */
    static String[] oreRun(int count) {
        String[] lines = new String[count];
        for (int i = 0; i < count; i++) {
            // Every third x leaves two blocks between ores, so breaking one does not expose the
            // next; for example, count 3 gives x 0, 3 and 6.
            lines[i] = "set " + (3 * i) + " -30 3 DEEPSLATE_DIAMOND_ORE";
        }
        return lines;
    }

    /** Console lines in which the player breaks the ores that oreRun sets. */
    static String[] breakRun(String player, int count) {
        String[] lines = new String[count];
        for (int i = 0; i < count; i++) {
            lines[i] = "break " + player + " " + (3 * i) + " -30 3";
        }
        return lines;
    }

    /** The last material the player was sent at the place, or null. */
    static String sentAt(List<String> lines, String player, int x, int y, int z) {
        // The last match wins, so a later resend overrides an earlier one.
        String found = null;
        for (String line : lines) {
            Matcher matcher = BLOCK_SENT.matcher(line);
            if (matcher.matches() && matcher.group(1).equals(player)
                    && Arrays.asList(matcher.group(2), matcher.group(3), matcher.group(4)).equals(List.of("" + x, "" + y, "" + z))) {
                found = matcher.group(5);
            }
        }
        return found;
    }

    /** The places ("x y z") the player was sent an ore at. */
    static List<String> oresSent(List<String> lines, String player) {
        List<String> places = new ArrayList<>();
        for (String line : lines) {
            Matcher matcher = BLOCK_SENT.matcher(line);
            // Any material ending in _ORE counts, real or decoy; ANCIENT_DEBRIS does not.
            if (matcher.matches() && matcher.group(1).equals(player) && matcher.group(5).endsWith("_ORE")) {
                places.add(matcher.group(2) + " " + matcher.group(3) + " " + matcher.group(4));
            }
        }
        return places;
    }

    /**
     * Counts lines that contain the text anywhere, not whole-line matches.
     */
    static long count(List<String> lines, String text) {
        return lines.stream().filter(line -> line.contains(text)).count();
    }

    /** The slot of the first item of the material in the inventory the lines opened. */
    static int slotOf(List<String> lines, String material) {
        for (String line : lines) {
            String trimmed = line.trim();
            int colon = trimmed.indexOf(": ");
            // Item lines look like "  20: STONE ..."; the space after the material keeps STONE
            // from matching STONE_BRICKS.
            if (line.startsWith("  ") && colon > 0 && trimmed.startsWith(material + " ", colon + 2)) {
                return Integer.parseInt(trimmed.substring(0, colon));
            }
        }
        throw new AssertionError("no " + material + " in " + lines);
    }

    @Override
    public void close() {
        server.stop();
    }
}
