/*
 * Handles the /antixray staff command: onCommand lowercases the first argument and passes control
 * to one handler per subcommand, and each handler reaches the detection and hidden-block services
 * through the plugin. Reload, clear, toggle and refresh check the configured admin permission on
 * every call, while status, recent and top have no permission check in this class. Tab completion
 * follows the same split and offers the admin subcommands only to senders who hold that
 * permission. Every path returns true, so Bukkit never falls back to printing the plugin.yml
 * usage.
 */
package com.mirerex.antixrayop.command;

import com.mirerex.antixrayop.AntiXrayOPPlugin;
import com.mirerex.antixrayop.config.PluginSettings;
import com.mirerex.antixrayop.detection.XrayDetectionService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Staff command handler and tab completion provider.
 */
public final class AntiXrayCommand implements CommandExecutor, TabCompleter {

    private final AntiXrayOPPlugin plugin;

    public AntiXrayCommand(AntiXrayOPPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        PluginSettings settings = plugin.getSettings();
        if (args.length == 0) {
            sendHelp(sender, settings);
            return true;
        }

        // Locale.ROOT keeps the lowercasing independent of the server's default locale. Any
        // unknown subcommand shows the help text instead of an error.
        return switch (args[0].toLowerCase(Locale.ROOT)) {
            case "reload" -> handleReload(sender, settings);
            case "status" -> handleStatus(sender, args);
            case "recent" -> handleRecent(sender, args);
            case "top" -> handleTop(sender, args, settings);
            case "clear" -> handleClear(sender, args, settings);
            case "toggle" -> handleToggle(sender, args, settings);
            case "refresh" -> handleRefresh(sender, args, settings);
            default -> {
                sendHelp(sender, settings);
                yield true;
            }
        };
    }

    /**
     * The permission check uses the settings from before the reload, so a changed admin permission
     * name takes effect only on the next command.
     */
    private boolean handleReload(CommandSender sender, PluginSettings settings) {
        if (!hasAdmin(sender, settings)) {
            deny(sender);
            return true;
        }
        plugin.reloadPluginSettings();
        plugin.getHiddenBlockService().refreshAllProtected();
        sender.sendMessage("§a[AntiXrayOP] Configuration reloaded and obfuscation refreshed.");
        return true;
    }

    /**
     * With no name, the sender is used if it is a player. A name that is not online produces an
     * error rather than falling back to the sender.
     */
    private boolean handleStatus(CommandSender sender, String[] args) {
        Player target = resolveOnlineTarget(sender, args, 1, "/antixray status <player>");
        if (target == null) {
            return true;
        }

        XrayDetectionService.PlayerStats stats = plugin.getDetectionService().getStats(target.getUniqueId());
        // Shown separately from the bypass flag because protection can be off for reasons other
        // than a temporary bypass.
        boolean protectionActive = plugin.getHiddenBlockService().shouldProtect(target);
        boolean tempBypass = plugin.getHiddenBlockService().isTemporarilyBypassed(target.getUniqueId());
        PluginSettings settings = plugin.getSettings();

        sender.sendMessage("§6§m--------------------§r §eAntiXrayOP Status §6§m--------------------");
        sender.sendMessage("§7Player: §f" + target.getName());
        sender.sendMessage("§7Protection active: " + (protectionActive ? "§aYES" : "§cNO"));
        sender.sendMessage("§7Temporary bypass: " + (tempBypass ? "§eON" : "§7OFF"));
        sender.sendMessage("§7Window: §f" + stats.windowSeconds() + "s");
        sender.sendMessage("§7Mined ores/base: §f" + stats.ores() + "§7/§f" + stats.total());
        sender.sendMessage("§7Concealed ore hits: §f" + stats.concealedOres() + " §7(" + format(stats.concealedRatioPercent()) + "% of ores)");
        sender.sendMessage("§7Ore ratio: §f" + format(stats.ratioPercent()) + "%");
        sender.sendMessage("§7Weighted ore score: §f" + format(stats.weightedOreScore()));
        sender.sendMessage("§7Suspicion score: §f" + format(stats.suspicionScore()));
        sender.sendMessage("§7Alerts: §f" + stats.alerts());
        sender.sendMessage("§7Escalations: §f" + stats.escalations());
        sender.sendMessage("§7Last alert: §f" + stats.formattedLastAlert());
        sender.sendMessage("§7Last escalation: §f" + stats.formattedLastEscalation());
        // The escalation thresholds come from the current settings, not from the player's stats.
        sender.sendMessage("§7Auto escalation: " + (settings.escalationEnabled() ? "§aON" : "§cOFF")
            + " §7(score §f" + format(settings.escalationScoreThreshold()) + "§7, alerts §f" + settings.escalationMinAlerts() + "§7)");
        return true;
    }

    private boolean handleRecent(CommandSender sender, String[] args) {
        Player target = resolveOnlineTarget(sender, args, 1, "/antixray recent <player> [limit]");
        if (target == null) {
            return true;
        }

        // The configured limit is both the default and the ceiling. For example, with a setting of
        // 10, an argument of 25 gives 10, and 0 or -3 gives 1. A non-numeric argument stops with
        // an error and prints no history.
        int limit = plugin.getSettings().recentSamplesLimit();
        if (args.length >= 3) {
            try {
                limit = Math.max(1, Math.min(Integer.parseInt(args[2]), plugin.getSettings().recentSamplesLimit()));
            } catch (NumberFormatException exception) {
                sender.sendMessage("§c[AntiXrayOP] Invalid number: " + args[2]);
                return true;
            }
        }

        List<XrayDetectionService.RecentMiningEntry> entries = plugin.getDetectionService().recentMines(target.getUniqueId(), limit);
        if (entries.isEmpty()) {
            sender.sendMessage("§a[AntiXrayOP] No recent ore history in current memory for §f" + target.getName() + "§a.");
            return true;
        }

        long now = System.currentTimeMillis();
        sender.sendMessage("§6§m--------------------§r §eRecent Ore History §6§m--------------------");
        sender.sendMessage("§7Player: §f" + target.getName());
        for (XrayDetectionService.RecentMiningEntry entry : entries) {
            // Integer division truncates, so 1999 ms shows as 1s. The floor at 0 keeps an entry
            // stamped slightly ahead of now from showing a negative age.
            long ageSeconds = Math.max(0L, (now - entry.timeMillis()) / 1000L);
            sender.sendMessage("§7" + ageSeconds + "s ago §8| §f" + entry.materialName()
                + " §8| §fY " + entry.y()
                + " §8| §f+" + format(entry.scoreContribution())
                + " §8| " + (entry.concealed() ? "§cconcealed" : "§7open"));
        }
        return true;
    }

    private boolean handleTop(CommandSender sender, String[] args, PluginSettings settings) {
        // An explicit argument is clamped to 1..50. The configured default is used as it stands.
        int limit = settings.topDefaultLimit();
        if (args.length >= 2) {
            try {
                limit = Math.max(1, Math.min(50, Integer.parseInt(args[1])));
            } catch (NumberFormatException exception) {
                sender.sendMessage("§c[AntiXrayOP] Invalid number: " + args[1]);
                return true;
            }
        }

        List<XrayDetectionService.ViolationEntry> entries = plugin.getDetectionService().topViolations(limit);
        if (entries.isEmpty()) {
            sender.sendMessage("§a[AntiXrayOP] No suspicious players in current memory.");
            return true;
        }

        // Players get a chest-style view with one head per entry, while the console gets chat
        // lines. Only the chat output includes the escalation count.
        if (sender instanceof Player player) {
            // Round up to whole rows of nine slots, at most a double chest
            int invSize = Math.max(9, ((entries.size() + 8) / 9) * 9);
            if (invSize > 54) invSize = 54;
            
            Inventory inv = Bukkit.createInventory(null, invSize, "§c§lTop Suspicious Miners");
            // The bound stops the loop at the last slot if there are more entries than slots.
            for (int i = 0; i < Math.min(entries.size(), invSize); i++) {
                XrayDetectionService.ViolationEntry entry = entries.get(i);
                String name = resolveName(entry.playerId());
                
                ItemStack head = new ItemStack(Material.PLAYER_HEAD);
                SkullMeta meta = (SkullMeta) head.getItemMeta();
                // The head is resolved by UUID, so it works for players who are offline.
                meta.setOwningPlayer(Bukkit.getOfflinePlayer(entry.playerId()));
                meta.setDisplayName("§e#" + (i + 1) + " §f" + name);
                meta.setLore(List.of(
                    "§7Score: §c" + format(entry.suspicionScore()),
                    "§7Alerts: §c" + entry.alerts(),
                    "§7Concealed Hits: §e" + entry.concealedOres(),
                    "§7Ratio: §e" + format(entry.ratioPercent()) + "%",
                    "§7Ores/Base: §f" + entry.ores() + "/" + entry.total()
                ));
                head.setItemMeta(meta);
                inv.setItem(i, head);
            }
            player.openInventory(inv);
            return true;
        }

        sender.sendMessage("§6§m--------------------§r §eTop Suspicious Miners §6§m--------------------");
        // Ranks are 1-based to match the #n labels in the player view.
        int position = 1;
        for (XrayDetectionService.ViolationEntry entry : entries) {
            sender.sendMessage("§e#" + position + " §f" + resolveName(entry.playerId())
                + " §7| score: §f" + format(entry.suspicionScore())
                + " §7| alerts: §f" + entry.alerts()
                + " §7| escalations: §f" + entry.escalations()
                + " §7| concealed: §f" + entry.concealedOres()
                + " §7| ratio: §f" + format(entry.ratioPercent()) + "%"
                + " §7| ores/base: §f" + entry.ores() + "/" + entry.total());
            position++;
        }
        return true;
    }

    private boolean handleClear(CommandSender sender, String[] args, PluginSettings settings) {
        if (!hasAdmin(sender, settings)) {
            deny(sender);
            return true;
        }
        if (args.length < 2) {
            sender.sendMessage("§cUsage: /antixray clear <player|all>");
            return true;
        }

        // "all" is matched case-insensitively before any name lookup, so this argument always
        // clears everything.
        if ("all".equalsIgnoreCase(args[1])) {
            plugin.getDetectionService().clearAll();
            sender.sendMessage("§a[AntiXrayOP] Cleared all detection data.");
            return true;
        }

        // No check is made that the name maps to known data: clear runs on whatever UUID comes
        // back, and the confirmation is always sent.
        OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
        UUID targetId = target.getUniqueId();
        plugin.getDetectionService().clear(targetId);
        sender.sendMessage("§a[AntiXrayOP] Cleared detection data for §f" + resolveName(targetId) + "§a.");
        return true;
    }

    private boolean handleToggle(CommandSender sender, String[] args, PluginSettings settings) {
        if (!hasAdmin(sender, settings)) {
            deny(sender);
            return true;
        }
        if (args.length < 2) {
            sender.sendMessage("§cUsage: /antixray toggle <player>");
            return true;
        }

        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            sender.sendMessage("§c[AntiXrayOP] Player not online: " + args[1]);
            return true;
        }

        // The returned value is the new bypass state, and it drives both the staff message and the
        // message sent to the target.
        boolean enabled = plugin.getHiddenBlockService().toggleTemporaryBypass(target);
        sender.sendMessage("§a[AntiXrayOP] Temporary bypass for §f" + target.getName() + " §a-> " + (enabled ? "§eON" : "§cOFF"));
        target.sendMessage(enabled
            ? "§e[AntiXrayOP] Temporary bypass enabled for your session."
            : "§c[AntiXrayOP] Temporary bypass disabled. Protection re-applied.");
        return true;
    }

    private boolean handleRefresh(CommandSender sender, String[] args, PluginSettings settings) {
        if (!hasAdmin(sender, settings)) {
            deny(sender);
            return true;
        }

        // Without an argument, a player refreshes their own view. The console has no view to
        // refresh, so it gets the usage text.
        if (args.length < 2) {
            if (sender instanceof Player player) {
                plugin.getHiddenBlockService().refreshPlayer(player);
                sender.sendMessage("§a[AntiXrayOP] Refreshed anti-xray view for yourself.");
                return true;
            }
            sender.sendMessage("§cUsage: /antixray refresh <player|all>");
            return true;
        }

        if ("all".equalsIgnoreCase(args[1])) {
            plugin.getHiddenBlockService().refreshAllProtected();
            sender.sendMessage("§a[AntiXrayOP] Refreshed anti-xray view for all online players.");
            return true;
        }

        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            sender.sendMessage("§c[AntiXrayOP] Player not online: " + args[1]);
            return true;
        }

        plugin.getHiddenBlockService().refreshPlayer(target);
        sender.sendMessage("§a[AntiXrayOP] Refreshed anti-xray view for §f" + target.getName() + "§a.");
        return true;
    }

    /**
     * Returns the named online player, or the sender if no name was given and the sender is a
     * player. Otherwise it returns null after sending either a not-online message or the usage
     * text, and callers simply stop on null.
     */
    private Player resolveOnlineTarget(CommandSender sender, String[] args, int index, String usage) {
        if (args.length > index) {
            Player target = Bukkit.getPlayerExact(args[index]);
            if (target == null) {
                sender.sendMessage("§c[AntiXrayOP] Player not online: " + args[index]);
            }
            return target;
        }

        if (sender instanceof Player player) {
            return player;
        }
        sender.sendMessage("§cUsage: " + usage);
        return null;
    }

    /**
     * Tries the online name first, then the stored offline name, and treats a null or blank name
     * as missing. If both fail, it falls back to the UUID string so that output is never empty.
     */
    private String resolveName(UUID playerId) {
        Player online = Bukkit.getPlayer(playerId);
        if (online != null) {
            return online.getName();
        }
        OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(playerId);
        if (offlinePlayer.getName() != null && !offlinePlayer.getName().isBlank()) {
            return offlinePlayer.getName();
        }
        return playerId.toString();
    }

    private void sendHelp(CommandSender sender, PluginSettings settings) {
        sender.sendMessage("§6§m--------------------§r §eAntiXrayOP Commands §6§m--------------------");
        sender.sendMessage("§e/antixray status [player] §7- Show live detection and protection stats.");
        sender.sendMessage("§e/antixray recent [player] [limit] §7- Show recent ore history from memory.");
        sender.sendMessage("§e/antixray top [limit] §7- Show top suspicious miners.");
        if (hasGui(sender, settings)) {
            sender.sendMessage("§e/antixrayop §7- Open the in-game configuration GUI.");
        }
        if (hasAdmin(sender, settings)) {
            sender.sendMessage("§e/antixray reload §7- Reload config and reapply settings.");
            sender.sendMessage("§e/antixray clear <player|all> §7- Clear detection memory.");
            sender.sendMessage("§e/antixray toggle <player> §7- Toggle temporary bypass.");
            sender.sendMessage("§e/antixray refresh <player|all> §7- Re-obfuscate player view.");
        }
    }

    private boolean hasAdmin(CommandSender sender, PluginSettings settings) {
        return sender.hasPermission(settings.adminPermission());
    }

    /**
     * Either permission grants GUI access, the same rule AntiXrayGuiCommand applies when the
     * command is run.
     */
    private boolean hasGui(CommandSender sender, PluginSettings settings) {
        return sender.hasPermission(settings.guiPermission()) || sender.hasPermission(settings.adminPermission());
    }

    private void deny(CommandSender sender) {
        sender.sendMessage("§c[AntiXrayOP] You do not have permission.");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        PluginSettings settings = plugin.getSettings();
        if (args.length == 1) {
            List<String> values = new ArrayList<>();
            values.add("status");
            values.add("recent");
            values.add("top");
            if (hasAdmin(sender, settings)) {
                values.add("reload");
                values.add("clear");
                values.add("toggle");
                values.add("refresh");
            }
            return filterPrefix(values, args[0]);
        }

        if (args.length == 2) {
            String sub = args[0].toLowerCase(Locale.ROOT);
            switch (sub) {
                // "all" is offered only for clear and refresh, the two handlers that accept it.
                // Player names are listed for the other subcommands whether or not the sender may
                // run them.
                case "status", "recent", "toggle", "refresh", "clear" -> {
                    List<String> names = new ArrayList<>();
                    if ("clear".equals(sub) || "refresh".equals(sub)) {
                        names.add("all");
                    }
                    for (Player online : Bukkit.getOnlinePlayers()) {
                        names.add(online.getName());
                    }
                    return filterPrefix(names, args[1]);
                }
                case "top" -> {
                    // These are only suggestions: handleTop accepts any integer and clamps it to
                    // 1..50.
                    return filterPrefix(List.of("5", "10", "20", "30"), args[1]);
                }
            }
        }

        // The third argument is suggested only for recent, where it is the optional entry limit.
        if (args.length == 3 && "recent".equalsIgnoreCase(args[0])) {
            return filterPrefix(List.of("5", "8", "10"), args[2]);
        }

        return Collections.emptyList();
    }

    /**
     * Matching ignores case, but the suggestions keep their original casing and order. Empty input
     * matches every value.
     */
    private List<String> filterPrefix(List<String> values, String input) {
        String lower = input.toLowerCase(Locale.ROOT);
        List<String> result = new ArrayList<>();
        for (String value : values) {
            if (value.toLowerCase(Locale.ROOT).startsWith(lower)) {
                result.add(value);
            }
        }
        return result;
    }

    /**
     * Locale.US keeps a dot as the decimal separator whatever the server locale is, with two
     * decimals; for example, 3.14159 prints as "3.14".
     */
    private String format(double value) {
        return String.format(Locale.US, "%.2f", value);
    }
}
