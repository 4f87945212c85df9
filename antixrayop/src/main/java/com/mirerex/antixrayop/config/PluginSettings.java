/*
 * Reads config.yml once and turns it into one immutable snapshot of the anti-xray settings. These
 * cover the enabled worlds, which block materials are hidden, camouflage decoy tuning,
 * mining-detection scoring thresholds, escalation and punishment commands, and explosive bait
 * options. The static load method is the only way to build an instance. It reads each key with a
 * default, clamps numbers into fixed ranges, lowercases world names, trims permissions and parses
 * material names into block materials, logging a warning for each bad entry. It then hands
 * unmodifiable collections to the private constructor, and callers read the values through plain
 * accessors.
 */
package com.mirerex.antixrayop.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Every field is final and every collection is wrapped unmodifiable before it is stored, so an
 * instance can be shared freely once load returns.
 */
public final class PluginSettings {

    /**
     * Used for camouflage.base-materials when that list is missing, empty or has no valid block
     * entries. loadBlockMaterialList copies it into a LinkedHashSet rather than returning this set
     * itself.
     */
    private static final Set<Material> DEFAULT_CAMOUFLAGE_BASE_BLOCKS = Set.of(
        Material.STONE,
        Material.DEEPSLATE,
        Material.COBBLESTONE,
        Material.COBBLED_DEEPSLATE,
        Material.TUFF,
        Material.GRANITE,
        Material.DIORITE,
        Material.ANDESITE,
        Material.NETHERRACK,
        Material.BLACKSTONE,
        Material.BASALT,
        Material.END_STONE
    );

    /**
     * Trimmed and lowercased by loadWorlds and never empty, because it falls back to "world";
     * isWorldEnabled relies on the lowercasing.
     */
    private final Set<String> enabledWorldNames;
    /**
     * Holds only materials that pass isBlock, and is never empty because loadHiddenMaterials falls
     * back to three ore and debris materials.
     */
    private final Set<Material> hiddenMaterials;
    private final boolean strictHideAll;
    /**
     * Integer.MAX_VALUE when strictHideAll is on, so every Y compares below it; otherwise a value
     * from -64 to 320.
     */
    private final int maxObfuscationY;
    private final int scanRadius;
    private final int pruneBuffer;
    private final int maxHiddenPerChunk;
    private final int changeRescanChunkRadius;
    private final boolean bypassOps;
    private final String bypassPermission;
    private final String adminPermission;
    private final String guiPermission;
    private final String alertPermission;
    private final boolean camouflageEnabled;
    private final int camouflageMaxY;
    /**
     * Percentage clamped to 0 through 25, with 0.85 as the default.
     */
    private final double camouflageDecoyChancePercent;
    private final int camouflageMaxPerChunk;
    private final Set<Material> camouflageBaseBlocks;
    /**
     * Defaults to the hidden materials when the config lists no valid decoys.
     */
    private final Set<Material> camouflageDecoyMaterials;
    private final boolean detectionEnabled;
    private final int detectionWindowSeconds;
    private final int minOresForAlert;
    /**
     * May be 0, unlike minOresForAlert whose lower bound is 2.
     */
    private final int minConcealedOresForAlert;
    private final double suspiciousOreRatioPercent;
    private final double suspiciousScoreThreshold;
    private final double concealedOreBonusScore;
    private final int rapidChainWindowSeconds;
    private final double rapidChainBonusScore;
    private final int alertCooldownSeconds;
    private final int maxAlertY;
    private final int topDefaultLimit;
    private final int recentSamplesLimit;
    private final boolean escalationEnabled;
    private final double escalationScoreThreshold;
    private final int escalationMinAlerts;
    private final int escalationCooldownSeconds;
    /**
     * Trimmed entries with blanks removed; this list may be empty.
     */
    private final List<String> escalationCommands;
    /**
     * Empty string when the key is absent.
     */
    private final String discordWebhookUrl;
    private final boolean autoPunishEnabled;
    /**
     * Never empty, since load substitutes a single ban command; entries are kept as written,
     * without trimming.
     */
    private final List<String> autoPunishCommands;
    private final boolean explosiveBaitsEnabled;
    private final double explosiveBaitsChancePercent;
    /**
     * Stored as a float, narrowed from the clamped double in the range 1 to 10.
     */
    private final float explosiveBaitsPower;

    /**
     * Called only from load, and stores each reference as given, so immutability depends on load
     * having wrapped the collections first. Many parameters share a type, so swapping two ints or
     * doubles here or at the call site would still compile while silently mixing up settings.
     */
    private PluginSettings(
        Set<String> enabledWorldNames,
        Set<Material> hiddenMaterials,
        boolean strictHideAll,
        int maxObfuscationY,
        int scanRadius,
        int pruneBuffer,
        int maxHiddenPerChunk,
        int changeRescanChunkRadius,
        boolean bypassOps,
        String bypassPermission,
        String adminPermission,
        String guiPermission,
        String alertPermission,
        boolean camouflageEnabled,
        int camouflageMaxY,
        double camouflageDecoyChancePercent,
        int camouflageMaxPerChunk,
        Set<Material> camouflageBaseBlocks,
        Set<Material> camouflageDecoyMaterials,
        boolean detectionEnabled,
        int detectionWindowSeconds,
        int minOresForAlert,
        int minConcealedOresForAlert,
        double suspiciousOreRatioPercent,
        double suspiciousScoreThreshold,
        double concealedOreBonusScore,
        int rapidChainWindowSeconds,
        double rapidChainBonusScore,
        int alertCooldownSeconds,
        int maxAlertY,
        int topDefaultLimit,
        int recentSamplesLimit,
        boolean escalationEnabled,
        double escalationScoreThreshold,
        int escalationMinAlerts,
        int escalationCooldownSeconds,
        List<String> escalationCommands,
        String discordWebhookUrl,
        boolean autoPunishEnabled,
        List<String> autoPunishCommands,
        boolean explosiveBaitsEnabled,
        double explosiveBaitsChancePercent,
        float explosiveBaitsPower
    ) {
        this.enabledWorldNames = enabledWorldNames;
        this.hiddenMaterials = hiddenMaterials;
        this.strictHideAll = strictHideAll;
        this.maxObfuscationY = maxObfuscationY;
        this.scanRadius = scanRadius;
        this.pruneBuffer = pruneBuffer;
        this.maxHiddenPerChunk = maxHiddenPerChunk;
        this.changeRescanChunkRadius = changeRescanChunkRadius;
        this.bypassOps = bypassOps;
        this.bypassPermission = bypassPermission;
        this.adminPermission = adminPermission;
        this.guiPermission = guiPermission;
        this.alertPermission = alertPermission;
        this.camouflageEnabled = camouflageEnabled;
        this.camouflageMaxY = camouflageMaxY;
        this.camouflageDecoyChancePercent = camouflageDecoyChancePercent;
        this.camouflageMaxPerChunk = camouflageMaxPerChunk;
        this.camouflageBaseBlocks = camouflageBaseBlocks;
        this.camouflageDecoyMaterials = camouflageDecoyMaterials;
        this.detectionEnabled = detectionEnabled;
        this.detectionWindowSeconds = detectionWindowSeconds;
        this.minOresForAlert = minOresForAlert;
        this.minConcealedOresForAlert = minConcealedOresForAlert;
        this.suspiciousOreRatioPercent = suspiciousOreRatioPercent;
        this.suspiciousScoreThreshold = suspiciousScoreThreshold;
        this.concealedOreBonusScore = concealedOreBonusScore;
        this.rapidChainWindowSeconds = rapidChainWindowSeconds;
        this.rapidChainBonusScore = rapidChainBonusScore;
        this.alertCooldownSeconds = alertCooldownSeconds;
        this.maxAlertY = maxAlertY;
        this.topDefaultLimit = topDefaultLimit;
        this.recentSamplesLimit = recentSamplesLimit;
        this.escalationEnabled = escalationEnabled;
        this.escalationScoreThreshold = escalationScoreThreshold;
        this.escalationMinAlerts = escalationMinAlerts;
        this.escalationCooldownSeconds = escalationCooldownSeconds;
        this.escalationCommands = escalationCommands;
        this.discordWebhookUrl = discordWebhookUrl;
        this.autoPunishEnabled = autoPunishEnabled;
        this.autoPunishCommands = autoPunishCommands;
        this.explosiveBaitsEnabled = explosiveBaitsEnabled;
        this.explosiveBaitsChancePercent = explosiveBaitsChancePercent;
        this.explosiveBaitsPower = explosiveBaitsPower;
    }

    /**
     * Builds settings from the plugin's current FileConfiguration; every numeric key is clamped,
     * so out-of-range config values never fail and are pulled to the nearest bound.
     * hiddenMaterials must be computed before camouflageDecoyMaterials because it is that list's
     * fallback.
     */
    public static PluginSettings load(JavaPlugin plugin) {
        FileConfiguration config = plugin.getConfig();

        Set<String> enabledWorldNames = Collections.unmodifiableSet(loadWorlds(config));
        Set<Material> hiddenMaterials = Collections.unmodifiableSet(loadHiddenMaterials(plugin, config));

        boolean strictHideAll = config.getBoolean("strict-hide-all", true);
        int maxObfuscationY;
        if (strictHideAll) {
            maxObfuscationY = Integer.MAX_VALUE;
        } else {
            maxObfuscationY = clamp(config.getInt("max-obfuscation-y", 255), -64, 320);
        }

        // Camouflage defaults to on exactly when strict hiding is on, though an explicit key
        // overrides that.
        boolean camouflageEnabled = config.getBoolean("camouflage.enabled", strictHideAll);
        int camouflageMaxY = clamp(config.getInt("camouflage.max-y", 48), -64, 320);
        // A configured 30 is clamped down to 25.0, and a negative value is raised to 0.0.
        double camouflageDecoyChancePercent = clamp(config.getDouble("camouflage.decoy-chance-percent", 0.85), 0.0, 25.0);
        int camouflageMaxPerChunk = clamp(config.getInt("camouflage.max-per-chunk", 160), 0, 1024);
        Set<Material> camouflageBaseBlocks =
            Collections.unmodifiableSet(
                loadBlockMaterialList(
                    plugin,
                    config,
                    "camouflage.base-materials",
                    DEFAULT_CAMOUFLAGE_BASE_BLOCKS
                )
            );
        // The fallback here is the unmodifiable hidden set, which loadBlockMaterialList copies
        // rather than reusing.
        Set<Material> camouflageDecoyMaterials =
            Collections.unmodifiableSet(
                loadBlockMaterialList(
                    plugin,
                    config,
                    "camouflage.decoy-materials",
                    hiddenMaterials
                )
            );

        // For example, a configured scan-radius of 0 becomes 1 and 20 becomes 12.
        int scanRadius = clamp(config.getInt("scan-radius", 5), 1, 12);
        int pruneBuffer = clamp(config.getInt("prune-buffer", 2), 0, 6);
        int maxHiddenPerChunk = clamp(config.getInt("max-hidden-per-chunk", 2048), 32, 4096);
        int changeRescanChunkRadius = clamp(config.getInt("change-rescan-chunk-radius", 1), 0, 3);
        boolean bypassOps = config.getBoolean("bypass-ops", false);
        // A missing or blank key yields the built-in node, and anything else is trimmed, so "
        // my.node " becomes "my.node".
        String bypassPermission = normalizePermission(config.getString("bypass-permission"), "antixrayop.bypass");
        String adminPermission = normalizePermission(config.getString("admin-permission"), "antixrayop.admin");
        String guiPermission = normalizePermission(config.getString("gui-permission"), "antixrayop.gui");
        String alertPermission = normalizePermission(config.getString("alert-permission"), "antixrayop.alert");
        boolean detectionEnabled = config.getBoolean("detection.enabled", true);
        // The detection window ranges from 15 to 900 seconds with a default of 120.
        int detectionWindowSeconds = clamp(config.getInt("detection.window-seconds", 120), 15, 900);
        int minOresForAlert = clamp(config.getInt("detection.min-ores-for-alert", 8), 2, 200);
        int minConcealedOresForAlert = clamp(config.getInt("detection.min-concealed-ores-for-alert", 3), 0, 100);
        double suspiciousOreRatioPercent = clamp(config.getDouble("detection.suspicious-ore-ratio-percent", 18.0), 1.0, 100.0);
        double suspiciousScoreThreshold = clamp(config.getDouble("detection.suspicious-score-threshold", 40.0), 1.0, 1000.0);
        double concealedOreBonusScore = clamp(config.getDouble("detection.concealed-ore-bonus-score", 2.75), 0.0, 100.0);
        int rapidChainWindowSeconds = clamp(config.getInt("detection.rapid-chain-window-seconds", 6), 1, 30);
        double rapidChainBonusScore = clamp(config.getDouble("detection.rapid-chain-bonus-score", 2.25), 0.0, 100.0);
        int alertCooldownSeconds = clamp(config.getInt("detection.alert-cooldown-seconds", 45), 5, 600);
        int maxAlertY = clamp(config.getInt("detection.max-alert-y", 32), -64, 320);
        int topDefaultLimit = clamp(config.getInt("detection.top-default-limit", 10), 1, 50);
        int recentSamplesLimit = clamp(config.getInt("detection.recent-samples-limit", 8), 3, 20);
        boolean escalationEnabled = config.getBoolean("detection.escalation.enabled", false);
        double escalationScoreThreshold = clamp(config.getDouble("detection.escalation.score-threshold", 70.0), 1.0, 1000.0);
        int escalationMinAlerts = clamp(config.getInt("detection.escalation.min-alerts", 2), 1, 20);
        // The upper bound 86,400 equals one day in seconds.
        int escalationCooldownSeconds = clamp(config.getInt("detection.escalation.cooldown-seconds", 900), 30, 86_400);
        // loadCommandList drops blank entries and trims the rest before the result is wrapped
        // unmodifiable.
        List<String> escalationCommands =
            Collections.unmodifiableList(loadCommandList(config.getStringList("detection.escalation.commands")));
        String discordWebhookUrl = config.getString("discord-webhook-url", "");

        boolean autoPunishEnabled = config.getBoolean("auto-punish.enabled", false);
        List<String> autoPunishCommands = config.getStringList("auto-punish.commands");
        // Entries here are not filtered, so a list that holds only blank strings is not empty and
        // replaces the default command.
        if (autoPunishCommands == null || autoPunishCommands.isEmpty()) {
            autoPunishCommands = List.of("ban %player% 30d X-ray is not allowed here.");
        }

        boolean explosiveBaitsEnabled = config.getBoolean("explosive-baits.enabled", false);
        double explosiveBaitsChancePercent = clamp(config.getDouble("explosive-baits.chance-percent", 5.0D), 0.0D, 100.0D);
        // The double is clamped before the cast, so a configured 4.7 becomes 4.7f and 50 becomes
        // 10.0f.
        float explosiveBaitsPower = (float) clamp(config.getDouble("explosive-baits.power", 4.0D), 1.0D, 10.0D);

        return new PluginSettings(
            enabledWorldNames,
            hiddenMaterials,
            strictHideAll,
            maxObfuscationY,
            scanRadius,
            pruneBuffer,
            maxHiddenPerChunk,
            changeRescanChunkRadius,
            bypassOps,
            bypassPermission,
            adminPermission,
            guiPermission,
            alertPermission,
            camouflageEnabled,
            camouflageMaxY,
            camouflageDecoyChancePercent,
            camouflageMaxPerChunk,
            camouflageBaseBlocks,
            camouflageDecoyMaterials,
            detectionEnabled,
            detectionWindowSeconds,
            minOresForAlert,
            minConcealedOresForAlert,
            suspiciousOreRatioPercent,
            suspiciousScoreThreshold,
            concealedOreBonusScore,
            rapidChainWindowSeconds,
            rapidChainBonusScore,
            alertCooldownSeconds,
            maxAlertY,
            topDefaultLimit,
            recentSamplesLimit,
            escalationEnabled,
            escalationScoreThreshold,
            escalationMinAlerts,
            escalationCooldownSeconds,
            escalationCommands,
            discordWebhookUrl,
            autoPunishEnabled,
            Collections.unmodifiableList(autoPunishCommands),
            explosiveBaitsEnabled,
            explosiveBaitsChancePercent,
            explosiveBaitsPower
        );
    }

    /**
     * Returns the unmodifiable set of lowercased names.
     */
    public Set<String> enabledWorldNames() {
        return enabledWorldNames;
    }

    /**
     * Returns false for a null world and lowercases with Locale.ROOT to match loadWorlds, so a
     * world named "World_Nether" matches a configured "world_nether".
     */
    public boolean isWorldEnabled(World world) {
        return world != null && enabledWorldNames.contains(world.getName().toLowerCase(Locale.ROOT));
    }

    /**
     * Unmodifiable, with iteration in config order because the underlying set is a LinkedHashSet.
     */
    public Set<Material> hiddenMaterials() {
        return hiddenMaterials;
    }

    public boolean strictHideAll() {
        return strictHideAll;
    }

    /**
     * Integer.MAX_VALUE in strict mode, so callers comparing Y against it accept every height.
     */
    public int maxObfuscationY() {
        return maxObfuscationY;
    }

    public int scanRadius() {
        return scanRadius;
    }

    public int pruneBuffer() {
        return pruneBuffer;
    }

    public int maxHiddenPerChunk() {
        return maxHiddenPerChunk;
    }

    public int changeRescanChunkRadius() {
        return changeRescanChunkRadius;
    }

    public boolean bypassOps() {
        return bypassOps;
    }

    public String bypassPermission() {
        return bypassPermission;
    }

    public String adminPermission() {
        return adminPermission;
    }

    public String guiPermission() {
        return guiPermission;
    }

    public String alertPermission() {
        return alertPermission;
    }

    public boolean camouflageEnabled() {
        return camouflageEnabled;
    }

    public int camouflageMaxY() {
        return camouflageMaxY;
    }

    public double camouflageDecoyChancePercent() {
        return camouflageDecoyChancePercent;
    }

    public int camouflageMaxPerChunk() {
        return camouflageMaxPerChunk;
    }

    public Set<Material> camouflageBaseBlocks() {
        return camouflageBaseBlocks;
    }

    public Set<Material> camouflageDecoyMaterials() {
        return camouflageDecoyMaterials;
    }

    public boolean detectionEnabled() {
        return detectionEnabled;
    }

    public int detectionWindowSeconds() {
        return detectionWindowSeconds;
    }

    public int minOresForAlert() {
        return minOresForAlert;
    }

    public int minConcealedOresForAlert() {
        return minConcealedOresForAlert;
    }

    public double suspiciousOreRatioPercent() {
        return suspiciousOreRatioPercent;
    }

    public double suspiciousScoreThreshold() {
        return suspiciousScoreThreshold;
    }

    public double concealedOreBonusScore() {
        return concealedOreBonusScore;
    }

    public int rapidChainWindowSeconds() {
        return rapidChainWindowSeconds;
    }

    public double rapidChainBonusScore() {
        return rapidChainBonusScore;
    }

    public int alertCooldownSeconds() {
        return alertCooldownSeconds;
    }

    public int maxAlertY() {
        return maxAlertY;
    }

    public int topDefaultLimit() {
        return topDefaultLimit;
    }

    public int recentSamplesLimit() {
        return recentSamplesLimit;
    }

    public boolean escalationEnabled() {
        return escalationEnabled;
    }

    public double escalationScoreThreshold() {
        return escalationScoreThreshold;
    }

    public int escalationMinAlerts() {
        return escalationMinAlerts;
    }

    public int escalationCooldownSeconds() {
        return escalationCooldownSeconds;
    }

    /**
     * An empty list is possible when no non-blank commands are configured.
     */
    public List<String> escalationCommands() {
        return escalationCommands;
    }

    public String discordWebhookUrl() {
        return discordWebhookUrl;
    }

    public boolean autoPunishEnabled() {
        return autoPunishEnabled;
    }

    /**
     * Never empty; the entries are whatever config.yml holds, or the single default ban command.
     */
    public List<String> autoPunishCommands() {
        return autoPunishCommands;
    }

    public boolean explosiveBaitsEnabled() {
        return explosiveBaitsEnabled;
    }

    public double explosiveBaitsChancePercent() {
        return explosiveBaitsChancePercent;
    }

    public float explosiveBaitsPower() {
        return explosiveBaitsPower;
    }

    /**
     * Builds a fresh mutable list on each call, sorted by enum constant name in String order. For
     * example, the default set yields ANCIENT_DEBRIS, DEEPSLATE_DIAMOND_ORE, DIAMOND_ORE.
     */
    public List<String> sortedHiddenMaterials() {
        List<String> materialNames = new ArrayList<>();
        for (Material material : hiddenMaterials) {
            materialNames.add(material.name());
        }
        materialNames.sort(String::compareTo);
        return materialNames;
    }

    /**
     * Reads enabled-worlds, skipping blank entries and storing each name trimmed and lowercased.
     * Duplicates that differ only in case or spacing collapse into one entry.
     */
    private static Set<String> loadWorlds(FileConfiguration config) {
        Set<String> worlds = new LinkedHashSet<>();
        for (String worldName : config.getStringList("enabled-worlds")) {
            if (worldName == null || worldName.isBlank()) {
                continue;
            }

            worlds.add(worldName.trim().toLowerCase(Locale.ROOT));
        }

        // An empty or all-blank list falls back to the single name "world", so the returned set is
        // never empty.
        if (worlds.isEmpty()) {
            worlds.add("world");
        }

        return worlds;
    }

    /**
     * Parses hidden-materials by uppercasing each trimmed entry and passing it to
     * Material.matchMaterial, so "diamond_ore" resolves to DIAMOND_ORE. Unknown names and
     * non-block materials are logged and skipped.
     */
    private static Set<Material> loadHiddenMaterials(JavaPlugin plugin, FileConfiguration config) {
        Set<Material> hidden = new LinkedHashSet<>();
        for (String entry : config.getStringList("hidden-materials")) {
            if (entry == null || entry.isBlank()) {
                continue;
            }

            Material material = Material.matchMaterial(entry.trim().toUpperCase(Locale.ROOT));
            // Item-only materials fail isBlock and are rejected just like unknown names.
            if (material == null || !material.isBlock()) {
                plugin.getLogger().warning("Invalid hidden material in config.yml: " + entry);
                continue;
            }

            hidden.add(material);
        }

        // This triggers both when the key is missing and when every entry was invalid, so the
        // plugin always hides at least these three materials.
        if (hidden.isEmpty()) {
            hidden.add(Material.DIAMOND_ORE);
            hidden.add(Material.DEEPSLATE_DIAMOND_ORE);
            hidden.add(Material.ANCIENT_DEBRIS);
        }

        return hidden;
    }

    /**
     * Parses a list of block materials with the same rules as loadHiddenMaterials, but the
     * fallback set is passed in. Each return is a new LinkedHashSet, so callers can wrap it
     * without sharing the fallback's storage.
     */
    private static Set<Material> loadBlockMaterialList(
        JavaPlugin plugin,
        FileConfiguration config,
        String path,
        Set<Material> fallback
    ) {
        List<String> raw = config.getStringList(path);
        // A missing or empty key skips parsing and logs nothing.
        if (raw == null || raw.isEmpty()) {
            return new LinkedHashSet<>(fallback);
        }

        Set<Material> result = new LinkedHashSet<>();
        for (String entry : raw) {
            if (entry == null || entry.isBlank()) {
                continue;
            }

            Material material = Material.matchMaterial(entry.trim().toUpperCase(Locale.ROOT));
            if (material == null || !material.isBlock()) {
                plugin.getLogger().warning("Invalid material in config.yml at " + path + ": " + entry);
                continue;
            }

            result.add(material);
        }

        // A list whose entries were all blank or invalid also falls back, after a warning for each
        // invalid entry.
        return result.isEmpty() ? new LinkedHashSet<>(fallback) : result;
    }

    /**
     * Skips null or blank entries and trims the rest, keeping duplicates and order. For example, "
     * kick %player% " becomes "kick %player%".
     */
    private static List<String> loadCommandList(List<String> rawCommands) {
        List<String> commands = new ArrayList<>();
        for (String command : rawCommands) {
            if (command == null || command.isBlank()) {
                continue;
            }

            commands.add(command.trim());
        }
        return commands;
    }

    /**
     * Applies max first and min last, so a value below min returns min, for example clamp(0, 1,
     * 12) gives 1, and a value above max returns max, for example clamp(20, 1, 12) gives 12.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Same bounds logic as the int version, for doubles such as percentages and scores.
     */
    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Returns the fallback for a null or blank string, so a permission node is never empty;
     * otherwise it returns the trimmed raw value.
     */
    private static String normalizePermission(String raw, String fallback) {
        if (raw == null || raw.isBlank()) {
            return fallback;
        }

        return raw.trim();
    }
}
