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

public final class PluginSettings {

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

    private final Set<String> enabledWorldNames;
    private final Set<Material> hiddenMaterials;
    private final boolean strictHideAll;
    private final int maxObfuscationY;

    private final int scanRadius;
    private final int pruneBuffer;
    private final int maxHiddenPerChunk;
    private final int changeRescanChunkRadius;

    private final boolean bypassOps;
    private final String bypassPermission;
    private final String adminPermission;
    private final String alertPermission;

    private final boolean camouflageEnabled;
    private final int camouflageMaxY;
    private final double camouflageDecoyChancePercent;
    private final int camouflageMaxPerChunk;
    private final Set<Material> camouflageBaseBlocks;
    private final Set<Material> camouflageDecoyMaterials;

    private final boolean detectionEnabled;
    private final int detectionWindowSeconds;
    private final int minOresForAlert;
    private final int minConcealedOresForAlert;
    private final double suspiciousOreRatioPercent;
    private final double suspiciousScoreThreshold;
    private final double concealedOreBonusScore;
    private final int rapidChainWindowSeconds;
    private final double rapidChainBonusScore;
    private final int alertCooldownSeconds;
    private final int maxAlertY;
    private final int topDefaultLimit;
    private final String discordWebhookUrl;
    private final boolean autoPunishEnabled;
    private final List<String> autoPunishCommands;
    private final boolean explosiveBaitsEnabled;
    private final double explosiveBaitsChancePercent;
    private final float explosiveBaitsPower;

    private PluginSettings(Set<String> enabledWorldNames,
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
                           String discordWebhookUrl,
                           boolean autoPunishEnabled,
                           List<String> autoPunishCommands,
                           boolean explosiveBaitsEnabled,
                           double explosiveBaitsChancePercent,
                           float explosiveBaitsPower) {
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
        this.discordWebhookUrl = discordWebhookUrl;
        this.autoPunishEnabled = autoPunishEnabled;
        this.autoPunishCommands = autoPunishCommands;
        this.explosiveBaitsEnabled = explosiveBaitsEnabled;
        this.explosiveBaitsChancePercent = explosiveBaitsChancePercent;
        this.explosiveBaitsPower = explosiveBaitsPower;
    }

    public static PluginSettings load(JavaPlugin plugin) {
        FileConfiguration config = plugin.getConfig();

        Set<String> worlds = loadWorlds(config);
        Set<Material> hiddenMaterials = loadHiddenMaterials(plugin, config);

        boolean strictHideAll = config.getBoolean("strict-hide-all", true);
        int maxObfuscationY = strictHideAll ? Integer.MAX_VALUE : clamp(config.getInt("max-obfuscation-y", 255), -64, 320);

        boolean camouflageEnabled = config.getBoolean("camouflage.enabled", strictHideAll);
        int camouflageMaxY = clamp(config.getInt("camouflage.max-y", 48), -64, 320);
        double camouflageDecoyChancePercent = clamp(config.getDouble("camouflage.decoy-chance-percent", 0.85D), 0.0D, 25.0D);
        int camouflageMaxPerChunk = clamp(config.getInt("camouflage.max-per-chunk", 160), 0, 1024);
        Set<Material> camouflageBaseBlocks = loadBlockMaterialList(plugin, config, "camouflage.base-materials", DEFAULT_CAMOUFLAGE_BASE_BLOCKS);
        Set<Material> camouflageDecoyMaterials = loadBlockMaterialList(plugin, config, "camouflage.decoy-materials", hiddenMaterials);

        int scanRadius = clamp(config.getInt("scan-radius", 5), 1, 12);
        int pruneBuffer = clamp(config.getInt("prune-buffer", 2), 0, 6);
        int maxHiddenPerChunk = clamp(config.getInt("max-hidden-per-chunk", 2048), 32, 4096);
        int changeRescanChunkRadius = clamp(config.getInt("change-rescan-chunk-radius", 1), 0, 3);

        boolean bypassOps = config.getBoolean("bypass-ops", false);
        String bypassPermission = normalizePermission(config.getString("bypass-permission"), "antixrayop.bypass");
        String adminPermission = normalizePermission(config.getString("admin-permission"), "antixrayop.admin");
        String alertPermission = normalizePermission(config.getString("alert-permission"), "antixrayop.alert");

        boolean detectionEnabled = config.getBoolean("detection.enabled", true);
        int detectionWindowSeconds = clamp(config.getInt("detection.window-seconds", 120), 15, 900);
        int minOresForAlert = clamp(config.getInt("detection.min-ores-for-alert", 8), 2, 200);
        int minConcealedOresForAlert = clamp(config.getInt("detection.min-concealed-ores-for-alert", 3), 0, 100);
        double suspiciousOreRatioPercent = clamp(config.getDouble("detection.suspicious-ore-ratio-percent", 18.0D), 1.0D, 100.0D);
        double suspiciousScoreThreshold = clamp(config.getDouble("detection.suspicious-score-threshold", 40.0D), 1.0D, 1000.0D);
        double concealedOreBonusScore = clamp(config.getDouble("detection.concealed-ore-bonus-score", 2.75D), 0.0D, 100.0D);
        int rapidChainWindowSeconds = clamp(config.getInt("detection.rapid-chain-window-seconds", 6), 1, 30);
        double rapidChainBonusScore = clamp(config.getDouble("detection.rapid-chain-bonus-score", 2.25D), 0.0D, 100.0D);
        int alertCooldownSeconds = clamp(config.getInt("detection.alert-cooldown-seconds", 45), 5, 600);
        int maxAlertY = clamp(config.getInt("detection.max-alert-y", 32), -64, 320);
        int topDefaultLimit = clamp(config.getInt("detection.top-default-limit", 10), 1, 50);
        String discordWebhookUrl = config.getString("discord-webhook-url", "");

        boolean autoPunishEnabled = config.getBoolean("auto-punish.enabled", false);
        List<String> autoPunishCommands = config.getStringList("auto-punish.commands");
        if (autoPunishCommands == null || autoPunishCommands.isEmpty()) {
            autoPunishCommands = List.of("ban %player% 30d X-ray is not allowed here.");
        }

        boolean explosiveBaitsEnabled = config.getBoolean("explosive-baits.enabled", false);
        double explosiveBaitsChancePercent = clamp(config.getDouble("explosive-baits.chance-percent", 5.0D), 0.0D, 100.0D);
        float explosiveBaitsPower = (float) clamp(config.getDouble("explosive-baits.power", 4.0D), 1.0D, 10.0D);

        return new PluginSettings(
                Collections.unmodifiableSet(worlds),
                Collections.unmodifiableSet(hiddenMaterials),
                strictHideAll,
                maxObfuscationY,
                scanRadius,
                pruneBuffer,
                maxHiddenPerChunk,
                changeRescanChunkRadius,
                bypassOps,
                bypassPermission,
                adminPermission,
                alertPermission,
                camouflageEnabled,
                camouflageMaxY,
                camouflageDecoyChancePercent,
                camouflageMaxPerChunk,
                Collections.unmodifiableSet(camouflageBaseBlocks),
                Collections.unmodifiableSet(camouflageDecoyMaterials),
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
                discordWebhookUrl,
                autoPunishEnabled,
                Collections.unmodifiableList(autoPunishCommands),
                explosiveBaitsEnabled,
                explosiveBaitsChancePercent,
                explosiveBaitsPower
        );
    }

    public Set<String> enabledWorldNames() {
        return enabledWorldNames;
    }

    public boolean isWorldEnabled(World world) {
        if (world == null) {
            return false;
        }
        return enabledWorldNames.contains(world.getName().toLowerCase(Locale.ROOT));
    }

    public Set<Material> hiddenMaterials() {
        return hiddenMaterials;
    }

    public boolean strictHideAll() {
        return strictHideAll;
    }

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

    public String discordWebhookUrl() {
        return discordWebhookUrl;
    }

    public boolean autoPunishEnabled() {
        return autoPunishEnabled;
    }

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

    public List<String> sortedHiddenMaterials() {
        ArrayList<String> materialNames = new ArrayList<>();
        for (Material material : hiddenMaterials) {
            materialNames.add(material.name());
        }
        materialNames.sort(String::compareTo);
        return materialNames;
    }

    private static Set<String> loadWorlds(FileConfiguration config) {
        LinkedHashSet<String> worlds = new LinkedHashSet<>();
        for (String worldName : config.getStringList("enabled-worlds")) {
            if (worldName == null || worldName.isBlank()) {
                continue;
            }
            worlds.add(worldName.trim().toLowerCase(Locale.ROOT));
        }

        if (worlds.isEmpty()) {
            worlds.add("world");
        }

        return worlds;
    }

    private static Set<Material> loadHiddenMaterials(JavaPlugin plugin, FileConfiguration config) {
        LinkedHashSet<Material> hidden = new LinkedHashSet<>();

        for (String entry : config.getStringList("hidden-materials")) {
            if (entry == null || entry.isBlank()) {
                continue;
            }

            Material material = Material.matchMaterial(entry.trim().toUpperCase(Locale.ROOT));
            if (material != null && material.isBlock()) {
                hidden.add(material);
            } else {
                plugin.getLogger().warning("Invalid hidden material in config.yml: " + entry);
            }
        }

        if (hidden.isEmpty()) {
            hidden.add(Material.DIAMOND_ORE);
            hidden.add(Material.DEEPSLATE_DIAMOND_ORE);
            hidden.add(Material.ANCIENT_DEBRIS);
        }

        return hidden;
    }

    private static Set<Material> loadBlockMaterialList(JavaPlugin plugin,
                                                       FileConfiguration config,
                                                       String path,
                                                       Set<Material> fallback) {
        List<String> raw = config.getStringList(path);
        if (raw == null || raw.isEmpty()) {
            return fallback;
        }

        LinkedHashSet<Material> result = new LinkedHashSet<>();
        for (String entry : raw) {
            if (entry == null || entry.isBlank()) {
                continue;
            }

            Material material = Material.matchMaterial(entry.trim().toUpperCase(Locale.ROOT));
            if (material != null && material.isBlock()) {
                result.add(material);
            } else {
                plugin.getLogger().warning("Invalid material in config.yml at " + path + ": " + entry);
            }
        }

        if (result.isEmpty()) {
            return fallback;
        }

        return result;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    private static String normalizePermission(String raw, String fallback) {
        if (raw == null || raw.isBlank()) {
            return fallback;
        }
        return raw.trim();
    }
}
