/*
 * Polls the Modrinth API for the project's newest release on async scheduler threads. When that
 * release differs from the running version, it logs it once and tells every online player who
 * holds the permission. start runs one check at once and then repeats on the interval; stop
 * cancels the repeat. The announced version sits in a volatile field, written by the async check
 * and read by handleJoin on the main thread, so players who join later are told too. Network and
 * parse failures are logged as warnings and leave the stored version as it was.
 */
package com.mirerex.antixrayop.update;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Asks Modrinth for the newest release off the main thread and tells staff when it differs from the running version.
 */
public final class ModrinthUpdateChecker {

    private static final String DEFAULT_API = "https://api.modrinth.com/v2";

    private final JavaPlugin plugin;
    private final String projectId;
    private final String slug;
    /**
     * A supplier, so the permission node is read again at each use.
     */
    private final Supplier<String> permission;
    private final long intervalMinutes;

    private volatile String newerVersion;
    private BukkitTask repeatingCheck;

    public ModrinthUpdateChecker(JavaPlugin plugin, String projectId, String slug, Supplier<String> permission, long intervalMinutes) {
        this.plugin = plugin;
        this.projectId = projectId;
        this.slug = slug;
        this.permission = permission;
        this.intervalMinutes = intervalMinutes;
    }

    public void start() {
        // The scheduler counts 20 ticks per second, so 60 minutes gives 60 * 60 * 20 = 72000
        // ticks.
        long intervalTicks = intervalMinutes * 60L * 20L;
        Bukkit.getScheduler().runTaskAsynchronously(plugin, this::check);
        // The repeat's first run is one interval away, since the check above already covers
        // start-up.
        repeatingCheck = Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, this::check, intervalTicks, intervalTicks);
    }

    public void stop() {
        if (repeatingCheck != null) {
            repeatingCheck.cancel();
            // Set to null so a second stop does nothing; a check that is already running can still
            // finish and notify.
            repeatingCheck = null;
        }
    }

    public void handleJoin(Player player) {
        if (newerVersion != null && player.hasPermission(permission.get())) {
            notify(player, newerVersion);
        }
    }

    private void check() {
        String latest;
        try {
            latest = fetchLatestVersion();
        } catch (IOException | RuntimeException exception) {
            plugin.getLogger().warning("Could not check Modrinth for updates: " + exception);
            return;
        }
        String running = plugin.getDescription().getVersion();
        // Comparing with newerVersion stops the same release from being logged and broadcast on
        // every poll; any string that differs from the running version counts as new.
        if (latest == null || latest.equals(running) || latest.equals(newerVersion)) {
            return;
        }
        newerVersion = latest;
        plugin.getLogger().info("A new version of AntiXrayOP is out: " + latest + " (running " + running + "): " + pageUrl());
        // The broadcast moves to the main thread because the player lookup and the messages go
        // through the server API there.
        Bukkit.getScheduler().runTask(plugin, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                handleJoin(player);
            }
        });
    }

    private String fetchLatestVersion() throws IOException {
        // The system property replaces the API base, so the check can be pointed at another
        // server, such as a local one.
        String api = System.getProperty("antixrayop.modrinth-api", DEFAULT_API);
        HttpURLConnection connection = (HttpURLConnection) new URL(api + "/project/" + projectId + "/version").openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.setRequestProperty("User-Agent", "mirerex/AntiXrayOP/" + plugin.getDescription().getVersion());
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Any status other than 200 becomes an IOException, which check logs as a warning.
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                // Modrinth lists the newest version first.
                JsonArray versions = JsonParser.parseReader(reader).getAsJsonArray();
                // An empty list gives null, which check treats as nothing to report.
                return versions.isEmpty() ? null : versions.get(0).getAsJsonObject().get("version_number").getAsString();
            }
        } finally {
            connection.disconnect();
        }
    }

    private void notify(Player player, String version) {
        player.sendMessage("§6[AntiXrayOP] §eA new version is out: §f" + version + " §7" + pageUrl());
    }

    private String pageUrl() {
        return "https://modrinth.com/plugin/" + slug;
    }
}
