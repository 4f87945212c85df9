/*
 * Opens the in-game configuration GUI on its main screen for a player who holds either the GUI
 * permission or the admin permission. Console senders and players without either permission get a
 * red message instead. Both permission names are read from the current settings on each use, so a
 * reload that changes them applies immediately.
 */
package com.mirerex.antixrayop.command;

import com.mirerex.antixrayop.AntiXrayOPPlugin;
import com.mirerex.antixrayop.gui.AntiXrayGui;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Opens the in-game AntiXrayOP configuration GUI.
 */
public final class AntiXrayGuiCommand implements CommandExecutor {

    private final AntiXrayOPPlugin plugin;

    public AntiXrayGuiCommand(AntiXrayOPPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "[AntiXrayOP] Only players can use this command.");
            return true;
        }

        // The admin permission also grants access, which matches the check that decides whether
        // /antixray help lists this command.
        if (!player.hasPermission(plugin.getSettings().guiPermission())
            && !player.hasPermission(plugin.getSettings().adminPermission())) {
            sender.sendMessage(ChatColor.RED + "[AntiXrayOP] You do not have GUI access.");
            return true;
        }

        AntiXrayGui.open(player, plugin, AntiXrayGui.Screen.MAIN);
        return true;
    }
}
