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
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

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

        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "reload" -> {
                if (!hasAdmin(sender, settings)) {
                    deny(sender);
                    return true;
                }
                plugin.reloadPluginSettings();
                plugin.getHiddenBlockService().refreshAllProtected();
                sender.sendMessage("§a[AntiXrayOP] Configuration reloaded and obfuscation refreshed.");
            }
            case "status" -> handleStatus(sender, args);
            case "top" -> handleTop(sender, args, settings);
            case "clear" -> {
                if (!hasAdmin(sender, settings)) {
                    deny(sender);
                    return true;
                }
                handleClear(sender, args);
            }
            case "toggle" -> {
                if (!hasAdmin(sender, settings)) {
                    deny(sender);
                    return true;
                }
                handleToggle(sender, args);
            }
            case "refresh" -> {
                if (!hasAdmin(sender, settings)) {
                    deny(sender);
                    return true;
                }
                handleRefresh(sender, args);
            }
            default -> sendHelp(sender, settings);
        }
        return true;
    }

    private void handleStatus(CommandSender sender, String[] args) {
        Player target;
        if (args.length >= 2) {
            target = Bukkit.getPlayerExact(args[1]);
            if (target == null) {
                sender.sendMessage("§c[AntiXrayOP] Player not online: " + args[1]);
                return;
            }
        } else if (sender instanceof Player player) {
            target = player;
        } else {
            sender.sendMessage("§c[AntiXrayOP] Console must specify a player: /antixray status <player>");
            return;
        }

        XrayDetectionService.PlayerStats stats = plugin.getDetectionService().getStats(target.getUniqueId());
        boolean protectionActive = plugin.getHiddenBlockService().shouldProtect(target);
        boolean tempBypass = plugin.getHiddenBlockService().isTemporarilyBypassed(target.getUniqueId());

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
        sender.sendMessage("§7Last alert: §f" + stats.formattedLastAlert());
    }

    private void handleTop(CommandSender sender, String[] args, PluginSettings settings) {
        int limit = settings.topDefaultLimit();
        if (args.length >= 2) {
            try {
                limit = Math.max(1, Math.min(54, Integer.parseInt(args[1])));
            } catch (NumberFormatException exception) {
                sender.sendMessage("§c[AntiXrayOP] Invalid number: " + args[1]);
                return;
            }
        }

        List<XrayDetectionService.ViolationEntry> entries = plugin.getDetectionService().topViolations(limit);
        if (entries.isEmpty()) {
            sender.sendMessage("§a[AntiXrayOP] No suspicious players in current memory.");
            return;
        }

        if (sender instanceof Player player) {
            // Round up to whole rows of nine slots, at most a double chest
            int invSize = Math.max(9, ((entries.size() + 8) / 9) * 9);
            if (invSize > 54) invSize = 54;
            
            org.bukkit.inventory.Inventory inv = Bukkit.createInventory(null, invSize, "§c§lTop Suspicious Miners");
            for (int i = 0; i < Math.min(entries.size(), invSize); i++) {
                XrayDetectionService.ViolationEntry entry = entries.get(i);
                String name = resolveName(entry.playerId());
                
                org.bukkit.inventory.ItemStack head = new org.bukkit.inventory.ItemStack(org.bukkit.Material.PLAYER_HEAD);
                org.bukkit.inventory.meta.SkullMeta meta = (org.bukkit.inventory.meta.SkullMeta) head.getItemMeta();
                meta.setOwningPlayer(Bukkit.getOfflinePlayer(entry.playerId()));
                meta.setDisplayName("§e#" + (i + 1) + " §f" + name);
                meta.setLore(java.util.List.of(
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
        } else {
            sender.sendMessage("§6§m--------------------§r §eTop Suspicious Miners §6§m--------------------");
            int position = 1;
            for (XrayDetectionService.ViolationEntry entry : entries) {
                String name = resolveName(entry.playerId());
                sender.sendMessage(
                        "§e#" + position + " §f" + name
                                + " §7| score: §f" + format(entry.suspicionScore())
                                + " §7| alerts: §f" + entry.alerts()
                                + " §7| concealed: §f" + entry.concealedOres()
                                + " §7| ratio: §f" + format(entry.ratioPercent()) + "%"
                                + " §7| ores/base: §f" + entry.ores() + "/" + entry.total()
                );
                position++;
            }
        }
    }

    private void handleClear(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage("§cUsage: /antixray clear <player|all>");
            return;
        }

        if ("all".equalsIgnoreCase(args[1])) {
            plugin.getDetectionService().clearAll();
            sender.sendMessage("§a[AntiXrayOP] Cleared all detection data.");
            return;
        }

        OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
        UUID targetId = target.getUniqueId();
        plugin.getDetectionService().clear(targetId);
        sender.sendMessage("§a[AntiXrayOP] Cleared detection data for §f" + resolveName(targetId) + "§a.");
    }

    private void handleToggle(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage("§cUsage: /antixray toggle <player>");
            return;
        }

        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            sender.sendMessage("§c[AntiXrayOP] Player not online: " + args[1]);
            return;
        }

        boolean enabled = plugin.getHiddenBlockService().toggleTemporaryBypass(target);
        sender.sendMessage("§a[AntiXrayOP] Temporary bypass for §f" + target.getName() + " §a-> "
                + (enabled ? "§eON" : "§cOFF"));
        if (enabled) {
            target.sendMessage("§e[AntiXrayOP] Temporary bypass enabled for your session.");
        } else {
            target.sendMessage("§c[AntiXrayOP] Temporary bypass disabled. Protection re-applied.");
        }
    }

    private void handleRefresh(CommandSender sender, String[] args) {
        if (args.length < 2) {
            if (sender instanceof Player player) {
                plugin.getHiddenBlockService().refreshPlayer(player);
                sender.sendMessage("§a[AntiXrayOP] Refreshed anti-xray view for yourself.");
                return;
            }
            sender.sendMessage("§cUsage: /antixray refresh <player|all>");
            return;
        }

        if ("all".equalsIgnoreCase(args[1])) {
            plugin.getHiddenBlockService().refreshAllProtected();
            sender.sendMessage("§a[AntiXrayOP] Refreshed anti-xray view for all online players.");
            return;
        }

        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            sender.sendMessage("§c[AntiXrayOP] Player not online: " + args[1]);
            return;
        }

        plugin.getHiddenBlockService().refreshPlayer(target);
        sender.sendMessage("§a[AntiXrayOP] Refreshed anti-xray view for §f" + target.getName() + "§a.");
    }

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
        sender.sendMessage("§e/antixray top [limit] §7- Show top suspicious miners.");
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

    private void deny(CommandSender sender) {
        sender.sendMessage("§c[AntiXrayOP] You do not have permission.");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        PluginSettings settings = plugin.getSettings();
        if (args.length == 1) {
            List<String> values = new ArrayList<>();
            values.add("status");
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
            switch (args[0].toLowerCase(Locale.ROOT)) {
                case "status", "toggle", "refresh", "clear" -> {
                    List<String> names = new ArrayList<>();
                    if ("clear".equals(args[0].toLowerCase(Locale.ROOT)) || "refresh".equals(args[0].toLowerCase(Locale.ROOT))) {
                        names.add("all");
                    }
                    for (Player online : Bukkit.getOnlinePlayers()) {
                        names.add(online.getName());
                    }
                    return filterPrefix(names, args[1]);
                }
                case "top" -> {
                    return filterPrefix(List.of("5", "10", "20", "30"), args[1]);
                }
                default -> {
                }
            }
        }
        return Collections.emptyList();
    }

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

    private String format(double value) {
        return String.format(Locale.US, "%.2f", value);
    }
}
