/*
 * Starts the plugin by writing the default config if none exists, loading a PluginSettings
 * snapshot, building the hiding, detection, placed-block and update-check services, then
 * registering listeners and commands. The services get the settings through this::getSettings
 * rather than a fixed object, so a reload that replaces the field reaches them on their next read.
 * Players already online at enable time get handleJoin on both services, because no join event
 * will fire for them. On disable it reveals hidden blocks to online players, stops background work
 * and clears detection memory.
 */
package com.mirerex.antixrayop;

import com.mirerex.antixrayop.command.AntiXrayCommand;
import com.mirerex.antixrayop.command.AntiXrayGuiCommand;
import com.mirerex.antixrayop.config.PluginSettings;
import com.mirerex.antixrayop.detection.PlacedBlockTracker;
import com.mirerex.antixrayop.detection.XrayDetectionService;
import com.mirerex.antixrayop.gui.AntiXrayGuiListener;
import com.mirerex.antixrayop.listener.BlockActivityListener;
import com.mirerex.antixrayop.listener.GuiListener;
import com.mirerex.antixrayop.listener.PlayerActivityListener;
import com.mirerex.antixrayop.obfuscation.HiddenBlockService;
import com.mirerex.antixrayop.update.ModrinthUpdateChecker;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main plugin bootstrap. Wires all core services together.
 */
public final class AntiXrayOPPlugin extends JavaPlugin {

    /**
     * Volatile so that a PluginSettings object swapped in by reloadPluginSettings is seen by any
     * thread that later calls getSettings.
     */
    private volatile PluginSettings settings;
    private HiddenBlockService hiddenBlockService;
    private XrayDetectionService detectionService;
    private PlacedBlockTracker placedBlockTracker;
    private ModrinthUpdateChecker updateChecker;

    @Override
    public void onEnable() {
        // Runs before PluginSettings.load so that a first start has a config file on disk to read.
        saveDefaultConfig();
        this.settings = PluginSettings.load(this);

        // Both services receive a method reference, not the current object, so they keep seeing
        // fresh settings after a reload without being rebuilt.
        this.hiddenBlockService = new HiddenBlockService(this, this::getSettings);
        this.detectionService = new XrayDetectionService(this, this::getSettings);
        this.placedBlockTracker = new PlacedBlockTracker(this);
        this.updateChecker = new ModrinthUpdateChecker(
            this,
            "49CeslFb",
            "antixrayop",
            () -> getSettings().adminPermission(),
            360L
        );

        updateChecker.start();
        registerListeners();
        registerCommands();

        // Covers players who were online before the plugin enabled, for example after a server
        // reload.
        for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
            updateChecker.handleJoin(onlinePlayer);
            hiddenBlockService.handleJoin(onlinePlayer);
        }

        getLogger().info("AntiXrayOP enabled. Worlds: " + settings.enabledWorldNames());
    }

    @Override
    public void onDisable() {
        // Each field is null if onEnable threw before assigning it, so every shutdown step is
        // guarded on its own.
        if (hiddenBlockService != null) {
            hiddenBlockService.revealAllOnline();
            hiddenBlockService.shutdown();
        }
        if (updateChecker != null) {
            updateChecker.stop();
        }
        if (detectionService != null) {
            detectionService.clearAll();
        }
    }

    public PluginSettings getSettings() {
        return settings;
    }

    /**
     * reloadConfig must come first; otherwise PluginSettings.load would parse the cached in-memory
     * config rather than the file on disk.
     */
    public void reloadPluginSettings() {
        reloadConfig();
        this.settings = PluginSettings.load(this);
    }

    public HiddenBlockService getHiddenBlockService() {
        return hiddenBlockService;
    }

    public XrayDetectionService getDetectionService() {
        return detectionService;
    }

    private void registerListeners() {
        PluginManager pluginManager = getServer().getPluginManager();
        pluginManager.registerEvents(new PlayerActivityListener(this, hiddenBlockService, updateChecker), this);
        pluginManager.registerEvents(new BlockActivityListener(hiddenBlockService, detectionService, placedBlockTracker, this::getSettings), this);
        pluginManager.registerEvents(new AntiXrayGuiListener(this), this);
        pluginManager.registerEvents(new GuiListener(), this);
    }

    /**
     * If "antixray" is missing, the early return also leaves the "antixrayop" GUI command without
     * an executor.
     */
    private void registerCommands() {
        AntiXrayCommand antiXrayCommand = new AntiXrayCommand(this);
        PluginCommand command = getCommand("antixray");
        if (command == null) {
            getLogger().severe("Command 'antixray' not found in plugin.yml.");
            return;
        }
        command.setExecutor(antiXrayCommand);
        command.setTabCompleter(antiXrayCommand);

        PluginCommand guiCommand = getCommand("antixrayop");
        if (guiCommand != null) {
            guiCommand.setExecutor(new AntiXrayGuiCommand(this));
        }
    }
}
