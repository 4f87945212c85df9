package com.mirerex.antixrayop.detection;

import com.mirerex.antixrayop.config.PluginSettings;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class XrayDetectionService {

    private static final Set<Material> BASE_BLOCKS = Set.of(
        Material.STONE,
        Material.DEEPSLATE,
        Material.TUFF,
        Material.GRANITE,
        Material.DIORITE,
        Material.ANDESITE,
        Material.DIRT,
        Material.GRAVEL,
        Material.NETHERRACK,
        Material.BLACKSTONE,
        Material.BASALT,
        Material.END_STONE
    );

    private final JavaPlugin plugin;
    private final Supplier<PluginSettings> settingsSupplier;
    private final ConcurrentMap<UUID, PlayerMiningState> stateByPlayer = new ConcurrentHashMap<>();

    public XrayDetectionService(JavaPlugin plugin, Supplier<PluginSettings> settingsSupplier) {
        this.plugin = plugin;
        this.settingsSupplier = settingsSupplier;
    }

    public void handleBlockBreak(Player player, Block block, boolean concealedBeforeBreak) {
        PluginSettings settings = settingsSupplier.get();
        if (player == null || block == null || !settings.detectionEnabled()) {
            return;
        }

        if (!settings.isWorldEnabled(block.getWorld())) {
            return;
        }

        if (player.getGameMode() == GameMode.CREATIVE || player.getGameMode() == GameMode.SPECTATOR) {
            return;
        }

        if (settings.bypassOps() && player.isOp()) {
            return;
        }

        if (player.hasPermission(settings.bypassPermission())) {
            return;
        }

        Material type = block.getType();
        boolean ore = settings.hiddenMaterials().contains(type);
        boolean base = BASE_BLOCKS.contains(type);
        if (!ore && !base) {
            return;
        }

        long now = System.currentTimeMillis();
        long cutoff = now - settings.detectionWindowSeconds() * 1000L;

        PlayerMiningState state = stateByPlayer.computeIfAbsent(player.getUniqueId(), ignored -> new PlayerMiningState());
        pruneState(state, cutoff);

        boolean concealedOre = ore && concealedBeforeBreak;
        double oreWeight = ore ? oreWeight(type) : 0D;
        double scoreContribution = ore ? oreWeight : 0D;
        if (ore && concealedOre) {
            scoreContribution += settings.concealedOreBonusScore();
        }
        if (ore
            && state.lastOreMillis > 0L
            && now - state.lastOreMillis <= settings.rapidChainWindowSeconds() * 1000L) {
            scoreContribution += settings.rapidChainBonusScore();
        }
        if (ore && block.getY() <= settings.maxAlertY()) {
            scoreContribution += 0.5D;
        }

        state.samples.addLast(new MiningSample(now, ore, concealedOre, oreWeight, scoreContribution));
        state.totalBlocks++;
        if (ore) {
            state.oreBlocks++;
            state.weightedOreScore += oreWeight;
            state.suspicionScore += scoreContribution;
            if (concealedOre) {
                state.concealedOreBlocks++;
            }
            state.lastOreMillis = now;
        }

        pruneState(state, cutoff);

        if (!ore || block.getY() > settings.maxAlertY()) {
            return;
        }

        double ratio = state.totalBlocks == 0 ? 0D : (state.oreBlocks * 100D / state.totalBlocks);
        boolean cooldownReady = now - state.lastAlertMillis >= settings.alertCooldownSeconds() * 1000L;
        boolean alertAllowed = cooldownReady;

        if (state.oreBlocks < settings.minOresForAlert()) {
            alertAllowed = false;
        }
        if (state.concealedOreBlocks < settings.minConcealedOresForAlert()) {
            alertAllowed = false;
        }
        if (ratio < settings.suspiciousOreRatioPercent()) {
            alertAllowed = false;
        }
        if (state.suspicionScore < settings.suspiciousScoreThreshold()) {
            alertAllowed = false;
        }

        if (!alertAllowed) {
            return;
        }

        state.lastAlertMillis = now;
        state.alertCount++;
        sendAlert(player, block.getY(), state, ratio);
    }

    public PlayerStats getStats(UUID playerId) {
        PluginSettings settings = settingsSupplier.get();
        PlayerMiningState state = stateByPlayer.get(playerId);
        if (state == null) {
            return new PlayerStats(0, 0, 0, 0D, 0D, 0D, 0D, 0, 0L, settings.detectionWindowSeconds());
        }

        long cutoff = System.currentTimeMillis() - settings.detectionWindowSeconds() * 1000L;
        pruneState(state, cutoff);
        double ratio = state.totalBlocks == 0 ? 0D : (state.oreBlocks * 100D / state.totalBlocks);
        double concealedRatio = state.oreBlocks == 0 ? 0D : (state.concealedOreBlocks * 100D / state.oreBlocks);
        return new PlayerStats(
            state.oreBlocks,
            state.concealedOreBlocks,
            state.totalBlocks,
            ratio,
            concealedRatio,
            state.weightedOreScore,
            state.suspicionScore,
            state.alertCount,
            state.lastAlertMillis,
            settings.detectionWindowSeconds()
        );
    }

    public List<ViolationEntry> topViolations(int limit) {
        int safeLimit = Math.max(1, limit);
        ArrayList<ViolationEntry> entries = new ArrayList<>();
        for (MapEntry entry : snapshotStates()) {
            PlayerMiningState state = entry.state();
            if (state.alertCount <= 0 && state.suspicionScore <= 0D) {
                continue;
            }
            double ratio = state.totalBlocks == 0 ? 0D : (state.oreBlocks * 100D / state.totalBlocks);
            entries.add(new ViolationEntry(
                entry.playerId(),
                state.alertCount,
                ratio,
                state.concealedOreBlocks,
                state.oreBlocks,
                state.totalBlocks,
                state.suspicionScore
            ));
        }

        entries.sort(
            Comparator.comparingDouble(ViolationEntry::suspicionScore).reversed()
                .thenComparing(Comparator.comparingInt(ViolationEntry::alerts).reversed())
                .thenComparing(Comparator.comparingDouble(ViolationEntry::ratioPercent).reversed())
        );

        if (entries.size() > safeLimit) {
            return new ArrayList<>(entries.subList(0, safeLimit));
        }
        return entries;
    }

    public void clear(UUID playerId) {
        if (playerId == null) {
            return;
        }
        stateByPlayer.remove(playerId);
    }

    public void clearAll() {
        stateByPlayer.clear();
    }

    private void sendAlert(Player target, int y, PlayerMiningState state, double ratio) {
        PluginSettings settings = settingsSupplier.get();
        String ratioText = String.format(Locale.US, "%.1f", ratio);
        String scoreText = String.format(Locale.US, "%.1f", state.suspicionScore);
        String message = "\u00a7c[AntiXrayOP] \u00a7ePossible xray: \u00a7f"
            + target.getName()
            + " \u00a77| ores \u00a7f"
            + state.oreBlocks
            + "\u00a77/\u00a7f"
            + state.totalBlocks
            + " \u00a77("
            + ratioText
            + "%) \u00a77| concealed \u00a7f"
            + state.concealedOreBlocks
            + " \u00a77| score \u00a7f"
            + scoreText
            + " \u00a77| Y:"
            + y;

        boolean sent = false;
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (!player.hasPermission(settings.alertPermission()) && !player.hasPermission(settings.adminPermission())) {
                continue;
            }
            player.sendMessage(message);
            sent = true;
        }

        if (!sent) {
            plugin.getLogger().warning(
                "[AntiXrayOP Alert] "
                    + target.getName()
                    + " ratio="
                    + ratioText
                    + "% concealed="
                    + state.concealedOreBlocks
                    + " score=" + scoreText
                    + " ores="
                    + state.oreBlocks
                    + "/"
                    + state.totalBlocks
                    + " y="
                    + y
            );
        }

        if (settings.autoPunishEnabled()) {
            Bukkit.getScheduler().runTask(plugin, () -> {
                for (String cmd : settings.autoPunishCommands()) {
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd.replace("%player%", target.getName()));
                }
            });
        }

        if (settings.discordWebhookUrl() != null && !settings.discordWebhookUrl().isEmpty()) {
            Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                try {
                    URL url = new URL(settings.discordWebhookUrl());
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setDoOutput(true);
                    
                    String json = "{\"embeds\":[{" +
                        "\"title\":\"🚨 X-Ray Detected\"," +
                        "\"color\":16711680," +
                        "\"fields\":[" +
                            "{\"name\":\"Player\",\"value\":\"" + target.getName() + "\",\"inline\":true}," +
                            "{\"name\":\"Score\",\"value\":\"" + scoreText + "\",\"inline\":true}," +
                            "{\"name\":\"Ores/Base\",\"value\":\"" + state.oreBlocks + "/" + state.totalBlocks + " (" + ratioText + "%)\",\"inline\":false}," +
                            "{\"name\":\"Concealed Hits\",\"value\":\"" + state.concealedOreBlocks + "\",\"inline\":true}," +
                            "{\"name\":\"Y-Level\",\"value\":\"" + y + "\",\"inline\":true}" +
                        "]}]}";
                    try(OutputStream os = connection.getOutputStream()) {
                        byte[] input = json.getBytes(StandardCharsets.UTF_8);
                        os.write(input, 0, input.length);
                    }
                    connection.getResponseCode();
                } catch (Exception e) {
                    plugin.getLogger().warning("Failed to send Discord webhook: " + e.getMessage());
                }
            });
        }
    }

    private void pruneState(PlayerMiningState state, long cutoff) {
        while (!state.samples.isEmpty() && state.samples.peekFirst().timeMillis() < cutoff) {
            MiningSample sample = state.samples.removeFirst();
            state.totalBlocks--;
            if (!sample.ore()) {
                continue;
            }
            state.oreBlocks--;
            state.weightedOreScore -= sample.oreWeight();
            state.suspicionScore -= sample.suspicionContribution();
            if (sample.concealedOre()) {
                state.concealedOreBlocks--;
            }
        }

        if (state.totalBlocks < 0) {
            state.totalBlocks = 0;
        }
        if (state.oreBlocks < 0) {
            state.oreBlocks = 0;
        }
        if (state.concealedOreBlocks < 0) {
            state.concealedOreBlocks = 0;
        }
        if (state.weightedOreScore < 0D) {
            state.weightedOreScore = 0D;
        }
        if (state.suspicionScore < 0D) {
            state.suspicionScore = 0D;
        }
    }

    public void handleQuit(Player player) {
        if (player != null) {
            stateByPlayer.remove(player.getUniqueId());
        }
    }

    private List<MapEntry> snapshotStates() {
        PluginSettings settings = settingsSupplier.get();
        long cutoff = System.currentTimeMillis() - settings.detectionWindowSeconds() * 1000L;
        ArrayList<MapEntry> entries = new ArrayList<>();
        for (Map.Entry<UUID, PlayerMiningState> entry : stateByPlayer.entrySet()) {
            pruneState(entry.getValue(), cutoff);
            entries.add(new MapEntry(entry.getKey(), entry.getValue()));
        }
        return entries;
    }

    private double oreWeight(Material material) {
        return switch (material) {
            case COAL_ORE, DEEPSLATE_COAL_ORE, NETHER_QUARTZ_ORE, COPPER_ORE, DEEPSLATE_COPPER_ORE -> 0.75D;
            case IRON_ORE, DEEPSLATE_IRON_ORE, REDSTONE_ORE, DEEPSLATE_REDSTONE_ORE, LAPIS_ORE, DEEPSLATE_LAPIS_ORE -> 1.25D;
            case GOLD_ORE, DEEPSLATE_GOLD_ORE, NETHER_GOLD_ORE -> 2.0D;
            case DIAMOND_ORE, DEEPSLATE_DIAMOND_ORE -> 3.0D;
            case EMERALD_ORE, DEEPSLATE_EMERALD_ORE -> 3.5D;
            case ANCIENT_DEBRIS -> 4.0D;
            default -> 1.0D;
        };
    }

    private static final class PlayerMiningState {
        private final Deque<MiningSample> samples = new ArrayDeque<>();
        private int oreBlocks;
        private int concealedOreBlocks;
        private int totalBlocks;
        private int alertCount;
        private long lastAlertMillis;
        private long lastOreMillis;
        private double weightedOreScore;
        private double suspicionScore;
    }

    private record MiningSample(
        long timeMillis,
        boolean ore,
        boolean concealedOre,
        double oreWeight,
        double suspicionContribution
    ) {
    }

    public record PlayerStats(
        int ores,
        int concealedOres,
        int total,
        double ratioPercent,
        double concealedRatioPercent,
        double weightedOreScore,
        double suspicionScore,
        int alerts,
        long lastAlertMillis,
        int windowSeconds
    ) {
        public String formattedLastAlert() {
            if (lastAlertMillis <= 0L) {
                return "never";
            }
            return Instant.ofEpochMilli(lastAlertMillis).toString();
        }
    }

    private record MapEntry(UUID playerId, PlayerMiningState state) {
    }

    public record ViolationEntry(
        UUID playerId,
        int alerts,
        double ratioPercent,
        int concealedOres,
        int ores,
        int total,
        double suspicionScore
    ) {
    }
}
