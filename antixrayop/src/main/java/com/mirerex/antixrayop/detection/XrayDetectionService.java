/*
 * Tracks each player's recent block breaks in a sliding time window and raises x-ray alerts when
 * the share and weight of ore breaks look suspicious. handleBlockBreak filters a break, records it
 * as a sample in the player's PlayerMiningState and updates running counters. It then checks alert
 * thresholds and, separately, escalation thresholds. Alerts go to permitted online players (or the
 * log), optional console punish commands and an optional JSON webhook, while escalations run
 * configured console commands on the main thread. Every read path (stats, recent mines, top
 * violations) calls pruneState first, so the windowed counters always match the samples still
 * held, and settings are re-read from the supplier on each call.
 */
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
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class XrayDetectionService {
    /**
     * Common non-ore blocks that count only toward the total, giving the ore ratio its
     * denominator; a block that is neither here nor in the hidden-material set is ignored
     * entirely.
     */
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
    /**
     * One state per player UUID, created on the first counted break and removed only by clear or
     * clearAll; a state whose window has emptied stays in the map.
     */
    private final ConcurrentMap<UUID, PlayerMiningState> stateByPlayer = new ConcurrentHashMap<>();

    public XrayDetectionService(JavaPlugin plugin, Supplier<PluginSettings> settingsSupplier) {
        this.plugin = plugin;
        this.settingsSupplier = settingsSupplier;
    }

    /**
     * The caller supplies concealedBeforeBreak and playerPlacedHiddenOre; the guards run from
     * cheapest to most specific, and any failed guard leaves the state untouched.
     */
    public void handleBlockBreak(Player player, Block block, boolean concealedBeforeBreak, boolean playerPlacedHiddenOre) {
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
        // A material in both the hidden set and BASE_BLOCKS is treated as an ore, because every
        // later branch tests ore first.
        boolean ore = settings.hiddenMaterials().contains(type);
        boolean base = BASE_BLOCKS.contains(type);
        if (!ore && !base) {
            return;
        }
        // The height limit applies to base blocks as well, so breaks above maxAlertY do not dilute
        // the ratio either.
        if (block.getY() > settings.maxAlertY()) {
            return;
        }
        // Player-placed ores are dropped completely rather than counted as base blocks.
        if (ore && playerPlacedHiddenOre) {
            return;
        }

        long now = System.currentTimeMillis();
        // For example, a 300-second window at now = 1,000,000 ms gives a cutoff of 700,000;
        // samples older than that are removed.
        long cutoff = now - (settings.detectionWindowSeconds() * 1000L);

        PlayerMiningState state = stateByPlayer.computeIfAbsent(player.getUniqueId(), ignored -> new PlayerMiningState());
        // Pruning before the new sample is added keeps the counters limited to the window when the
        // thresholds are read below.
        pruneState(state, cutoff);

        boolean concealedOre = ore && concealedBeforeBreak;
        double oreWeight = ore ? oreWeight(type) : 0.0D;
        // Worked example: a concealed diamond ore with a concealed bonus of 2 and a rapid-chain
        // bonus of 1 scores 3.0 + 2 + 1 + 0.5 = 6.5, while an exposed coal ore with no chain
        // scores 0.75 + 0.5 = 1.25.
        double scoreContribution = oreWeight;
        if (ore && concealedOre) {
            scoreContribution += settings.concealedOreBonusScore();
        }
        // lastOreMillis is 0 until the first ore break and is never reset by pruning, so a chain
        // can link to an ore that has already left the window.
        if (ore && state.lastOreMillis > 0L && (now - state.lastOreMillis) <= settings.rapidChainWindowSeconds() * 1000L) {
            scoreContribution += settings.rapidChainBonusScore();
        }
        if (ore) {
            // flat baseline added for every ore break
            scoreContribution += 0.5D;
        }

        // The sample stores its weight and contribution so that pruneState can later subtract
        // exactly what was added here.
        state.samples.addLast(new MiningSample(now, type, block.getY(), ore, concealedOre, oreWeight, scoreContribution));
        state.totalBlocks++;
        if (ore) {
            state.oreBlocks++;
            // Base blocks only raise totalBlocks; the weighted score, the suspicion score and the
            // last-ore time change only for ores.
            state.weightedOreScore += oreWeight;
            state.suspicionScore += scoreContribution;
            state.lastOreMillis = now;
            if (concealedOre) {
                state.concealedOreBlocks++;
            }
        }

        pruneState(state, cutoff);
        // Only ore breaks can trigger an alert or escalation; base breaks only lower the ratio for
        // later checks.
        if (!ore) {
            return;
        }

        // For example, 6 ores among 40 counted breaks gives a ratio of 15.0 percent.
        double ratio = state.totalBlocks == 0 ? 0.0D : (state.oreBlocks * 100.0D) / state.totalBlocks;
        // All five conditions must hold. Because lastAlertMillis starts at 0, the cooldown check
        // passes on a player's first alert.
        boolean shouldAlert = state.oreBlocks >= settings.minOresForAlert()
                && state.concealedOreBlocks >= settings.minConcealedOresForAlert()
                && ratio >= settings.suspiciousOreRatioPercent()
                && state.suspicionScore >= settings.suspiciousScoreThreshold()
                && (now - state.lastAlertMillis) >= (settings.alertCooldownSeconds() * 1000L);

        if (shouldAlert) {
            state.lastAlertMillis = now;
            state.alertCount++;
            sendAlert(player, block, state, ratio);
        }
        // Escalation is checked after every ore break, even when no alert fired this time, using
        // its own thresholds and cooldown.
        maybeEscalate(player, block, state, ratio, now, settings);
    }

    /**
     * Returns all-zero stats for an unknown player without creating state; otherwise it prunes
     * first so the windowed fields are current.
     */
    public PlayerStats getStats(UUID playerId) {
        PluginSettings settings = settingsSupplier.get();
        PlayerMiningState state = stateByPlayer.get(playerId);
        if (state == null) {
            return new PlayerStats(0, 0, 0, 0.0D, 0.0D, 0.0D, 0.0D, 0, 0, 0L, 0L, settings.detectionWindowSeconds());
        }
        pruneState(state, System.currentTimeMillis() - (settings.detectionWindowSeconds() * 1000L));
        double ratio = state.totalBlocks == 0 ? 0.0D : (state.oreBlocks * 100.0D) / state.totalBlocks;
        // The concealed ratio is a percentage of ore breaks, not of all breaks; for example, 3
        // concealed out of 6 ores gives 50.0.
        double concealedRatio = state.oreBlocks == 0 ? 0.0D : (state.concealedOreBlocks * 100.0D) / state.oreBlocks;
        return new PlayerStats(
                state.oreBlocks,
                state.concealedOreBlocks,
                state.totalBlocks,
                ratio,
                concealedRatio,
                state.weightedOreScore,
                state.suspicionScore,
                state.alertCount,
                state.escalationCount,
                state.lastAlertMillis,
                state.lastEscalationMillis,
                settings.detectionWindowSeconds()
        );
    }

    public List<RecentMiningEntry> recentMines(UUID playerId, int limit) {
        PluginSettings settings = settingsSupplier.get();
        PlayerMiningState state = stateByPlayer.get(playerId);
        if (state == null) {
            return List.of();
        }
        // The limit is clamped to between 1 and recentSamplesLimit: with a setting of 20, a
        // request for 50 yields 20 and a request for 0 yields 1.
        int safeLimit = Math.max(1, Math.min(limit, settings.recentSamplesLimit()));
        pruneState(state, System.currentTimeMillis() - (settings.detectionWindowSeconds() * 1000L));
        List<RecentMiningEntry> entries = new ArrayList<>();
        // Walks newest to oldest and skips base samples; once the limit is reached, each remaining
        // element returns immediately without being added.
        state.samples.descendingIterator().forEachRemaining(sample -> {
            if (entries.size() >= safeLimit || !sample.ore()) {
                return;
            }
            entries.add(new RecentMiningEntry(sample.material().name(), sample.y(), sample.concealedOre(), sample.suspicionContribution(), sample.timeMillis()));
        });
        return entries;
    }

    public List<ViolationEntry> topViolations(int limit) {
        // Entries are built from every tracked state, and each state is pruned while the snapshot
        // is taken.
        int safeLimit = Math.max(1, limit);
        List<ViolationEntry> entries = new ArrayList<>();
        for (MapEntry entry : snapshotStates()) {
            PlayerMiningState state = entry.state();
            // Alert and escalation counts are lifetime values that are never pruned, so a player
            // with past alerts stays listed even with a score of 0.
            if (state.alertCount <= 0 && state.escalationCount <= 0 && state.suspicionScore <= 0.0D) {
                continue;
            }
            double ratio = state.totalBlocks == 0 ? 0.0D : (state.oreBlocks * 100.0D) / state.totalBlocks;
            entries.add(new ViolationEntry(
                    entry.playerId(),
                    state.alertCount,
                    state.escalationCount,
                    ratio,
                    state.concealedOreBlocks,
                    state.oreBlocks,
                    state.totalBlocks,
                    state.suspicionScore
            ));
        }
        // Sorted by escalations, then suspicion score, then alerts, each in descending order; ties
        // on all three keep snapshot order.
        entries.sort(Comparator.comparingInt(ViolationEntry::escalations).reversed()
                .thenComparing(Comparator.comparingDouble(ViolationEntry::suspicionScore).reversed())
                .thenComparing(Comparator.comparingInt(ViolationEntry::alerts).reversed()));
        // The sublist is copied so the returned list does not depend on the larger working list.
        return entries.size() > safeLimit ? new ArrayList<>(entries.subList(0, safeLimit)) : entries;
    }

    public void clear(UUID playerId) {
        // A null id is ignored rather than passed to the map.
        if (playerId != null) {
            stateByPlayer.remove(playerId);
        }
    }

    public void clearAll() {
        stateByPlayer.clear();
    }

    /**
     * The gates run in order: escalation enabled, at least one command configured, enough lifetime
     * alerts, a high enough windowed score, and the cooldown elapsed.
     */
    private void maybeEscalate(Player player, Block block, PlayerMiningState state, double ratio, long now, PluginSettings settings) {
        if (!settings.escalationEnabled()) {
            return;
        }
        if (settings.escalationCommands().isEmpty()) {
            return;
        }
        if (state.alertCount < settings.escalationMinAlerts()) {
            return;
        }
        if (state.suspicionScore < settings.escalationScoreThreshold()) {
            return;
        }
        if ((now - state.lastEscalationMillis) < (settings.escalationCooldownSeconds() * 1000L)) {
            return;
        }
        // The stamp and counter are updated before dispatch, so a repeated ore break within the
        // cooldown cannot escalate twice.
        state.lastEscalationMillis = now;
        state.escalationCount++;
        dispatchEscalation(player, block, state, ratio);
    }

    private void dispatchEscalation(Player player, Block block, PlayerMiningState state, double ratio) {
        // The task re-reads the command list from the supplier and reads the live state when it
        // runs, not when it is created.
        Runnable task = () -> {
            ConsoleCommandSender console = Bukkit.getConsoleSender();
            for (String rawCommand : settingsSupplier.get().escalationCommands()) {
                String command = applyPlaceholders(rawCommand, player, block, state, ratio);
                // A command that is blank after substitution is skipped rather than dispatched.
                if (!command.isBlank()) {
                    Bukkit.dispatchCommand(console, command);
                }
            }
            sendEscalationNotice(player, state, ratio);
        };
        // Bukkit command dispatch belongs on the main server thread, so the task runs inline there
        // and is scheduled onto it otherwise.
        if (Bukkit.isPrimaryThread()) {
            task.run();
        } else {
            Bukkit.getScheduler().runTask(plugin, task);
        }
    }

    /**
     * Each token is replaced everywhere it occurs, in the listed order; score and ratio use the
     * two-decimal format, and the coordinates are those of the block that triggered the check.
     */
    private String applyPlaceholders(String template, Player player, Block block, PlayerMiningState state, double ratio) {
        return template
                .replace("%player%", player.getName())
                .replace("%uuid%", player.getUniqueId().toString())
                .replace("%world%", block.getWorld().getName())
                .replace("%x%", Integer.toString(block.getX()))
                .replace("%y%", Integer.toString(block.getY()))
                .replace("%z%", Integer.toString(block.getZ()))
                .replace("%ores%", Integer.toString(state.oreBlocks))
                .replace("%total%", Integer.toString(state.totalBlocks))
                .replace("%concealed%", Integer.toString(state.concealedOreBlocks))
                .replace("%alerts%", Integer.toString(state.alertCount))
                .replace("%escalations%", Integer.toString(state.escalationCount))
                .replace("%score%", format(state.suspicionScore))
                .replace("%ratio%", format(ratio));
    }

    private void sendAlert(Player target, Block block, PlayerMiningState state, double ratio) {
        PluginSettings settings = settingsSupplier.get();
        // The in-game line shows ores over total, the ratio, the concealed count, the score and
        // the Y level.
        String message = "§c[AntiXrayOP] §ePossible xray: §f" + target.getName()
                + " §7| ores §f" + state.oreBlocks + "§7/§f" + state.totalBlocks
                + " §7(" + format(ratio) + "%)"
                + " §7| concealed §f" + state.concealedOreBlocks
                + " §7| score §f" + format(state.suspicionScore)
                + " §7| Y:§f" + block.getY();
        boolean sent = false;
        // Goes to every online player holding either the alert or admin permission.
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.hasPermission(settings.alertPermission()) || player.hasPermission(settings.adminPermission())) {
                player.sendMessage(message);
                sent = true;
            }
        }
        // When no recipient was online, the same figures are written to the plugin log so the
        // alert is not lost.
        if (!sent) {
            plugin.getLogger().warning("[AntiXrayOP Alert] " + target.getName() + " ratio=" + format(ratio)
                    + " concealed=" + state.concealedOreBlocks
                    + " score=" + format(state.suspicionScore)
                    + " ores=" + state.oreBlocks + '/' + state.totalBlocks
                    + " y=" + block.getY());
        }

        if (settings.autoPunishEnabled()) {
            // Punish commands run on a later main-thread tick, and only %player% is substituted in
            // them.
            Bukkit.getScheduler().runTask(plugin, () -> {
                for (String cmd : settings.autoPunishCommands()) {
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd.replace("%player%", target.getName()));
                }
            });
        }

        if (settings.discordWebhookUrl() != null && !settings.discordWebhookUrl().isEmpty()) {
            // These values are fixed on the calling thread so the async task does not read
            // counters that later breaks keep changing.
            String ratioText = String.format(Locale.US, "%.1f", ratio);
            String scoreText = String.format(Locale.US, "%.1f", state.suspicionScore);
            int y = block.getY();
            String oresText = state.oreBlocks + "/" + state.totalBlocks;
            int concealed = state.concealedOreBlocks;
            // The HTTP request runs off the main thread, with 5-second connect and read timeouts,
            // so a slow endpoint cannot stall the server.
            Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(settings.discordWebhookUrl());
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setDoOutput(true);
                    
                    String json = "{\"embeds\":[{" +
                        "\"title\":\"🚨 X-Ray Detected\"," +
                        "\"color\":16711680," +
                        "\"fields\":[" +
                            "{\"name\":\"Player\",\"value\":\"" + target.getName() + "\",\"inline\":true}," +
                            "{\"name\":\"Score\",\"value\":\"" + scoreText + "\",\"inline\":true}," +
                            "{\"name\":\"Ores/Base\",\"value\":\"" + oresText + " (" + ratioText + "%)\",\"inline\":false}," +
                            "{\"name\":\"Concealed Hits\",\"value\":\"" + concealed + "\",\"inline\":true}," +
                            "{\"name\":\"Y-Level\",\"value\":\"" + y + "\",\"inline\":true}" +
                        "]}]}";
                    try(OutputStream os = connection.getOutputStream()) {
                        byte[] input = json.getBytes(StandardCharsets.UTF_8);
                        os.write(input, 0, input.length);
                    }
                    // Reading the response code makes the request complete; the body is not read.
                    connection.getResponseCode();
                } catch (Exception e) {
                    // Any failure only logs a warning, so the alert is still delivered in game or
                    // in the log.
                    plugin.getLogger().warning("Failed to send Discord webhook: " + e.getMessage());
                } finally {
                    if (connection != null) {
                        // Disconnecting in finally releases the connection on both success and
                        // failure.
                        connection.disconnect();
                    }
                }
            });
        }
    }

    private void sendEscalationNotice(Player target, PlayerMiningState state, double ratio) {
        PluginSettings settings = settingsSupplier.get();
        String message = "§6[AntiXrayOP] §cEscalation triggered for §f" + target.getName()
                + " §7| alerts §f" + state.alertCount
                + " §7| concealed §f" + state.concealedOreBlocks
                + " §7| score §f" + format(state.suspicionScore)
                + " §7| ratio §f" + format(ratio) + "%";
        boolean sent = false;
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.hasPermission(settings.alertPermission()) || player.hasPermission(settings.adminPermission())) {
                player.sendMessage(message);
                sent = true;
            }
        }
        if (!sent) {
            plugin.getLogger().warning("[AntiXrayOP Escalation] " + target.getName()
                    + " alerts=" + state.alertCount
                    + " concealed=" + state.concealedOreBlocks
                    + " score=" + format(state.suspicionScore)
                    + " ratio=" + format(ratio));
        }
    }

    /**
     * Samples are appended in time order, so removing from the head while the oldest sample is
     * before the cutoff drops exactly the expired ones. Lifetime fields such as alertCount and the
     * last-event times are not touched.
     */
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
        // Clamping at zero keeps the counters from going negative, for example when repeated
        // double subtraction leaves the score at a tiny negative value.
        state.totalBlocks = Math.max(0, state.totalBlocks);
        state.oreBlocks = Math.max(0, state.oreBlocks);
        state.concealedOreBlocks = Math.max(0, state.concealedOreBlocks);
        state.weightedOreScore = Math.max(0.0D, state.weightedOreScore);
        state.suspicionScore = Math.max(0.0D, state.suspicionScore);
    }

    /**
     * Every state is pruned to the current window before being paired with its player id for
     * ranking.
     */
    private List<MapEntry> snapshotStates() {
        PluginSettings settings = settingsSupplier.get();
        long cutoff = System.currentTimeMillis() - (settings.detectionWindowSeconds() * 1000L);
        List<MapEntry> entries = new ArrayList<>();
        for (Map.Entry<UUID, PlayerMiningState> entry : stateByPlayer.entrySet()) {
            pruneState(entry.getValue(), cutoff);
            entries.add(new MapEntry(entry.getKey(), entry.getValue()));
        }
        return entries;
    }

    /**
     * Rarer ores get larger weights; any hidden material not listed here, such as a custom
     * addition to the set, weighs 1.0.
     */
    private double oreWeight(Material material) {
        return switch (material) {
            case COAL_ORE, DEEPSLATE_COAL_ORE, COPPER_ORE, DEEPSLATE_COPPER_ORE, NETHER_QUARTZ_ORE -> 0.75D;
            case IRON_ORE, DEEPSLATE_IRON_ORE, REDSTONE_ORE, DEEPSLATE_REDSTONE_ORE, LAPIS_ORE, DEEPSLATE_LAPIS_ORE -> 1.25D;
            case GOLD_ORE, DEEPSLATE_GOLD_ORE, NETHER_GOLD_ORE -> 2.0D;
            case DIAMOND_ORE, DEEPSLATE_DIAMOND_ORE -> 3.0D;
            case EMERALD_ORE, DEEPSLATE_EMERALD_ORE -> 3.5D;
            case ANCIENT_DEBRIS -> 4.0D;
            default -> 1.0D;
        };
    }

    /**
     * Locale.US keeps a dot as the decimal separator whatever the server locale is; for example,
     * 6.5 becomes "6.50".
     */
    private String format(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * One counted break; for a base block, ore and concealedOre are false and both weight and
     * contribution are 0.
     */
    private record MiningSample(
            long timeMillis,
            Material material,
            int y,
            boolean ore,
            boolean concealedOre,
            double oreWeight,
            double suspicionContribution
    ) {
    }

    private record MapEntry(UUID playerId, PlayerMiningState state) {
    }

    /**
     * The samples deque and the ore, concealed, total, weighted and suspicion fields describe only
     * the current window. The alert and escalation counts and the last-event times persist until
     * the state is cleared.
     */
    private static final class PlayerMiningState {
        private final Deque<MiningSample> samples = new ArrayDeque<>();
        private int oreBlocks;
        private int concealedOreBlocks;
        private int totalBlocks;
        private int alertCount;
        private int escalationCount;
        private long lastAlertMillis;
        private long lastEscalationMillis;
        private long lastOreMillis;
        private double weightedOreScore;
        private double suspicionScore;
    }

    /**
     * A point-in-time copy of one player's state, with ratios already expressed as percentages.
     */
    public record PlayerStats(
            int ores,
            int concealedOres,
            int total,
            double ratioPercent,
            double concealedRatioPercent,
            double weightedOreScore,
            double suspicionScore,
            int alerts,
            int escalations,
            long lastAlertMillis,
            long lastEscalationMillis,
            int windowSeconds
    ) {
        public String formattedLastAlert() {
            // A stored time of 0 or less means no alert yet; otherwise the time is shown as an
            // ISO-8601 UTC instant.
            return lastAlertMillis <= 0L ? "never" : Instant.ofEpochMilli(lastAlertMillis).toString();
        }

        public String formattedLastEscalation() {
            // Uses the same rule as the alert time, applied to the last escalation.
            return lastEscalationMillis <= 0L ? "never" : Instant.ofEpochMilli(lastEscalationMillis).toString();
        }
    }

    /**
     * One ore break shown in the recent-mines listing, newest first.
     */
    public record RecentMiningEntry(
            String materialName,
            int y,
            boolean concealed,
            double scoreContribution,
            long timeMillis
    ) {
    }

    /**
     * One ranked row for topViolations; the ratio is windowed, while the alert and escalation
     * counts are lifetime values.
     */
    public record ViolationEntry(
            UUID playerId,
            int alerts,
            int escalations,
            double ratioPercent,
            int concealedOres,
            int ores,
            int total,
            double suspicionScore
    ) {
    }
}
