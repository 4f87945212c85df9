/*
 * Guards every inventory whose holder is an AntiXrayGuiHolder: each click and drag there is
 * cancelled, and clicks from players with GUI access are routed by screen and raw slot to a
 * handler. Handlers either switch screens, run a maintenance action, or change a config value.
 * Every change goes through applyConfigChange, which writes to the in-memory config, saves it,
 * reloads settings and refreshes protected views in that order. Current values are read from the
 * loaded PluginSettings for known paths and from the raw config otherwise, so edits start from the
 * value actually in effect. Screens are reopened one tick later through the scheduler.
 */
package com.mirerex.antixrayop.gui;

import com.mirerex.antixrayop.AntiXrayOPPlugin;
import com.mirerex.antixrayop.config.PluginSettings;
import com.mirerex.antixrayop.gui.AntiXrayGui.Screen;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Click handler for {@link AntiXrayGui}.
 */
public final class AntiXrayGuiListener implements Listener {

    /**
     * Supplies the config, the loaded settings, the hidden-block and detection services, the
     * logger, and the owner for scheduled reopen tasks.
     */
    private final AntiXrayOPPlugin plugin;

    public AntiXrayGuiListener(AntiXrayOPPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * getInventory() returns the top inventory, so while one of these menus is open, clicks in the
     * player's own inventory are cancelled as well; those clicks are dropped later by the raw-slot
     * bound check.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryClick(InventoryClickEvent event) {
        Inventory inv = event.getInventory();
        // The holder type is the only link between an inventory and this plugin, so clicks in any
        // other inventory return here without being cancelled.
        if (!(inv.getHolder() instanceof AntiXrayGuiHolder guiHolder)) {
            return;
        }

        // Never allow item movement inside our GUIs.
        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        // Permission is checked on every click, not only when the menu opens, so a player who
        // loses access while it is open gets it closed on the next click.
        if (!canUseGui(player)) {
            player.closeInventory();
            player.sendMessage(ChatColor.RED + "[AntiXrayOP] You do not have GUI access.");
            return;
        }

        ItemStack currentItem = event.getCurrentItem();
        // Clicks on empty slots do nothing, so a button only works if an item sits in its slot;
        // the material screens also rely on the clicked item's type to know which material was
        // chosen.
        if (currentItem == null || currentItem.getType() == Material.AIR) {
            return;
        }

        int slot = event.getRawSlot();
        // Raw slots from 0 to size minus 1 are the menu itself; higher raw slots are the player's
        // own inventory and are ignored after the cancel above.
        if (slot < 0 || slot >= inv.getSize()) {
            return;
        }

        // Only screens with numeric settings receive the click type, which picks the step size and
        // direction; material screens receive the clicked item's type instead.
        switch (guiHolder.screen()) {
            case MAIN -> handleMainClick(player, slot, event.getClick());
            case PROTECTION_TUNING -> handleProtectionClick(player, slot, event.getClick());
            case DETECTION_TUNING -> handleDetectionClick(player, slot, event.getClick());
            case MATERIAL_LISTS -> handleMaterialListsClick(player, slot);
            case CAMOUFLAGE_BASE_BLOCKS -> handleBaseBlocksClick(player, slot, currentItem.getType());
            case CAMOUFLAGE_DECOY_ORES -> handleDecoyOresClick(player, slot, currentItem.getType());
            case HIDDEN_MATERIALS -> handleHiddenMaterialsClick(player, slot, currentItem.getType());
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryDrag(InventoryDragEvent event) {
        Inventory inv = event.getInventory();
        // Drags can place items in several slots without a click event, so they must be cancelled
        // separately.
        if (inv.getHolder() instanceof AntiXrayGuiHolder) {
            // Prevent drag-splitting items into these menus.
            event.setCancelled(true);
        }
    }

    // ---------------------------------------------------------------------
    // Screen handlers
    // ---------------------------------------------------------------------

    private void handleMainClick(Player player, int slot, ClickType click) {
        // Each case is a fixed raw slot in the top inventory, so moving a button on this screen
        // means changing its case number here.
        switch (slot) {
            case 10 -> toggleBoolean(player, "strict-hide-all", Screen.MAIN);
            case 12 -> toggleBoolean(player, "camouflage.enabled", Screen.MAIN);
            case 14 -> toggleBoolean(player, "detection.enabled", Screen.MAIN);
            case 16 -> toggleBoolean(player, "detection.escalation.enabled", Screen.MAIN);
            case 20 -> toggleBoolean(player, "bypass-ops", Screen.MAIN);
            case 28 -> reopen(player, Screen.PROTECTION_TUNING);
            case 30 -> reopen(player, Screen.DETECTION_TUNING);
            case 32 -> reopen(player, Screen.MATERIAL_LISTS);
            case 37 -> reloadFromDisk(player);
            case 39 -> refreshProtectedViews(player);
            case 41 -> clearDetectionMemory(player);
            case 49 -> player.closeInventory();
            default -> {
                // ignore other slots
            }
        }
    }

    /**
     * adjustInt arguments are min, max, normal step and shift step. For example, scan-radius at 11
     * with a shift-left click becomes 11 + 3 = 14, which is clamped to 12.
     */
    private void handleProtectionClick(Player player, int slot, ClickType click) {
        switch (slot) {
            case 10 -> adjustInt(player, "scan-radius", 1, 12, 1, 3, click, Screen.PROTECTION_TUNING);
            case 12 -> adjustInt(player, "prune-buffer", 0, 6, 1, 2, click, Screen.PROTECTION_TUNING);
            // Its current value is read from the raw config with a default of 255 (see
            // currentInt), not from settings.
            case 14 -> adjustInt(player, "max-obfuscation-y", -64, 320, 8, 32, click, Screen.PROTECTION_TUNING);
            case 16 -> adjustInt(player, "max-hidden-per-chunk", 32, 4096, 64, 256, click, Screen.PROTECTION_TUNING);
            case 19 -> adjustInt(player, "change-rescan-chunk-radius", 0, 3, 1, 2, click, Screen.PROTECTION_TUNING);

            case 21 -> adjustInt(player, "camouflage.max-y", -64, 320, 8, 32, click, Screen.PROTECTION_TUNING);
            case 23 -> adjustDouble(player, "camouflage.decoy-chance-percent", 0.0, 25.0, 0.25, 1.0, click, Screen.PROTECTION_TUNING);
            case 25 -> adjustInt(player, "camouflage.max-per-chunk", 0, 1024, 10, 50, click, Screen.PROTECTION_TUNING);

            case 28 -> toggleBoolean(player, "strict-hide-all", Screen.PROTECTION_TUNING);
            case 30 -> toggleBoolean(player, "camouflage.enabled", Screen.PROTECTION_TUNING);
            case 32 -> toggleBoolean(player, "bypass-ops", Screen.PROTECTION_TUNING);

            case 45 -> reopen(player, Screen.MAIN);
            case 49 -> player.closeInventory();
            case 53 -> reopen(player, Screen.MATERIAL_LISTS);
            default -> {
                // ignore other slots
            }
        }
    }

    /**
     * Slot 53 is the escalation cooldown here, not a navigation button; its upper bound 86_400 is
     * the number of seconds in 24 hours.
     */
    private void handleDetectionClick(Player player, int slot, ClickType click) {
        switch (slot) {
            case 10 -> adjustInt(player, "detection.window-seconds", 15, 900, 15, 60, click, Screen.DETECTION_TUNING);
            case 12 -> adjustInt(player, "detection.min-ores-for-alert", 2, 200, 1, 5, click, Screen.DETECTION_TUNING);
            case 14 -> adjustInt(player, "detection.min-concealed-ores-for-alert", 0, 100, 1, 3, click, Screen.DETECTION_TUNING);
            case 16 -> adjustDouble(player, "detection.suspicious-ore-ratio-percent", 1.0, 100.0, 1.0, 5.0, click, Screen.DETECTION_TUNING);

            case 19 -> adjustDouble(player, "detection.suspicious-score-threshold", 1.0, 1000.0, 1.0, 5.0, click, Screen.DETECTION_TUNING);
            case 21 -> adjustDouble(player, "detection.concealed-ore-bonus-score", 0.0, 100.0, 0.25, 1.0, click, Screen.DETECTION_TUNING);
            case 23 -> adjustInt(player, "detection.rapid-chain-window-seconds", 1, 30, 1, 3, click, Screen.DETECTION_TUNING);
            case 25 -> adjustDouble(player, "detection.rapid-chain-bonus-score", 0.0, 100.0, 0.25, 1.0, click, Screen.DETECTION_TUNING);

            case 28 -> adjustInt(player, "detection.alert-cooldown-seconds", 5, 600, 5, 15, click, Screen.DETECTION_TUNING);
            case 30 -> adjustInt(player, "detection.max-alert-y", -64, 320, 8, 32, click, Screen.DETECTION_TUNING);
            case 32 -> adjustInt(player, "detection.top-default-limit", 1, 50, 1, 5, click, Screen.DETECTION_TUNING);
            case 34 -> adjustInt(player, "detection.recent-samples-limit", 3, 20, 1, 2, click, Screen.DETECTION_TUNING);

            case 37 -> toggleBoolean(player, "detection.enabled", Screen.DETECTION_TUNING);
            case 39 -> toggleBoolean(player, "detection.escalation.enabled", Screen.DETECTION_TUNING);
            case 41 -> adjustDouble(player, "detection.escalation.score-threshold", 1.0, 500.0, 1.0, 5.0, click, Screen.DETECTION_TUNING);
            case 43 -> adjustInt(player, "detection.escalation.min-alerts", 1, 20, 1, 2, click, Screen.DETECTION_TUNING);
            case 53 -> adjustInt(player, "detection.escalation.cooldown-seconds", 30, 86_400, 30, 120, click, Screen.DETECTION_TUNING);

            case 45 -> reopen(player, Screen.MAIN);
            case 49 -> player.closeInventory();
            default -> {
                // ignore other slots
            }
        }
    }

    /**
     * This screen only moves between screens and changes nothing in the config.
     */
    private void handleMaterialListsClick(Player player, int slot) {
        switch (slot) {
            case 20 -> reopen(player, Screen.CAMOUFLAGE_BASE_BLOCKS);
            case 24 -> reopen(player, Screen.CAMOUFLAGE_DECOY_ORES);
            case 28 -> reopen(player, Screen.HIDDEN_MATERIALS);
            case 45 -> reopen(player, Screen.MAIN);
            case 49 -> player.closeInventory();
            default -> {
                // ignore other slots
            }
        }
    }

    /**
     * Navigation slots are checked before the material test, so they work whatever item they show.
     */
    private void handleBaseBlocksClick(Player player, int slot, Material clickedType) {
        if (slot == 45) {
            reopen(player, Screen.MATERIAL_LISTS);
            return;
        }
        if (slot == 49) {
            player.closeInventory();
            return;
        }
        if (slot == 53) {
            // Reset writes the full default base list, copied through a LinkedHashSet so the
            // stored order matches the default order.
            applyConfigChange(player, () -> plugin.getConfig().set(
                    "camouflage.base-materials",
                    AntiXrayGui.toConfigList(new LinkedHashSet<>(AntiXrayGui.DEFAULT_BASE_BLOCKS))
            ), true);
            reopen(player, Screen.CAMOUFLAGE_BASE_BLOCKS);
            return;
        }

        // Only respond to material entries.
        if (!AntiXrayGui.DEFAULT_BASE_BLOCKS.contains(clickedType)) {
            // Items whose type is not in the default base list are decoration or controls, so
            // clicking them does nothing.
            return;
        }

        // Toggle material in the current list.
        LinkedHashSet<Material> next = new LinkedHashSet<>(plugin.getSettings().camouflageBaseBlocks());
        // add returns false when the material is already present, so one call picks the direction:
        // present materials are removed, absent ones are appended at the end, keeping the order of
        // the rest.
        if (!next.add(clickedType)) {
            next.remove(clickedType);
        }
        applyConfigChange(player, () -> plugin.getConfig().set("camouflage.base-materials", AntiXrayGui.toConfigList(next)), true);
        reopen(player, Screen.CAMOUFLAGE_BASE_BLOCKS);
    }

    private void handleDecoyOresClick(Player player, int slot, Material clickedType) {
        if (slot == 45) {
            reopen(player, Screen.MATERIAL_LISTS);
            return;
        }
        if (slot == 49) {
            player.closeInventory();
            return;
        }
        // Reset writes an empty list rather than the defaults.
        if (slot == 53) {
            applyConfigChange(player, () -> plugin.getConfig().set("camouflage.decoy-materials", List.of()), true);
            reopen(player, Screen.CAMOUFLAGE_DECOY_ORES);
            return;
        }
        if (!AntiXrayGui.DEFAULT_ORE_MATERIALS.contains(clickedType)) {
            return;
        }

        FileConfiguration cfg = plugin.getConfig();
        // The stored config list is checked, not the settings. When it is empty, the toggle starts
        // from the settings' camouflageDecoyMaterials(), so the first click edits the set in
        // effect instead of a blank one.
        Set<Material> currentCustom = AntiXrayGui.materialSetFromConfigList(cfg.getStringList("camouflage.decoy-materials"));
        LinkedHashSet<Material> next = currentCustom.isEmpty()
                ? new LinkedHashSet<>(plugin.getSettings().camouflageDecoyMaterials())
                : new LinkedHashSet<>(currentCustom);

        if (!next.add(clickedType)) {
            next.remove(clickedType);
        }
        // If the user empties the list by toggling everything off, store an empty list like the reset button.
        if (next.isEmpty()) {
            applyConfigChange(player, () -> cfg.set("camouflage.decoy-materials", List.of()), true);
            reopen(player, Screen.CAMOUFLAGE_DECOY_ORES);
            return;
        }
        applyConfigChange(player, () -> cfg.set("camouflage.decoy-materials", AntiXrayGui.toConfigList(next)), true);
        reopen(player, Screen.CAMOUFLAGE_DECOY_ORES);
    }

    /**
     * This screen has no reset button; slot 53 is handled like any other material slot.
     */
    private void handleHiddenMaterialsClick(Player player, int slot, Material clickedType) {
        if (slot == 45) {
            reopen(player, Screen.MATERIAL_LISTS);
            return;
        }
        if (slot == 49) {
            player.closeInventory();
            return;
        }
        if (!AntiXrayGui.DEFAULT_ORE_MATERIALS.contains(clickedType)) {
            return;
        }

        LinkedHashSet<Material> next = new LinkedHashSet<>(plugin.getSettings().hiddenMaterials());
        if (!next.add(clickedType)) {
            // Only reached on removal, and since add failed the clicked material is still counted.
            // For example, with only DIAMOND_ORE hidden, clicking it gives size 1, so a message is
            // sent and nothing is saved.
            if (next.size() <= 1) {
                player.sendMessage(ChatColor.RED + "[AntiXrayOP] You must keep at least 1 hidden material.");
                click(player);
                return;
            }
            next.remove(clickedType);
        }

        applyConfigChange(player, () -> plugin.getConfig().set("hidden-materials", AntiXrayGui.toConfigList(next)), true);
        reopen(player, Screen.HIDDEN_MATERIALS);
    }

    // ---------------------------------------------------------------------
    // Config mutation helpers
    // ---------------------------------------------------------------------

    private void toggleBoolean(Player player, String path, Screen reopen) {
        // The current value is read before the change and captured by the lambda, so the written
        // value is its negation even though settings are reloaded later.
        boolean current = currentBoolean(path);
        applyConfigChange(player, () -> plugin.getConfig().set(path, !current), true);
        reopen(player, reopen);
    }

    private void adjustInt(Player player, String path, int min, int max, int step, int shiftStep, ClickType click, Screen reopen) {
        // Middle, double, drop and number-key clicks give a delta of 0 and do nothing, not even a
        // sound.
        int delta = resolveDelta(click, step, shiftStep);
        if (delta == 0) {
            return;
        }
        int current = currentInt(path);
        int next = clamp(current + delta, min, max);
        // A click that would push past a bound changes nothing. For example, prune-buffer at 0
        // with a right click clamps -1 back to 0, so only the sound plays and nothing is saved.
        if (next == current) {
            click(player);
            return;
        }
        applyConfigChange(player, () -> plugin.getConfig().set(path, next), true);
        reopen(player, reopen);
    }

    private void adjustDouble(Player player, String path, double min, double max, double step, double shiftStep, ClickType click, Screen reopen) {
        double delta = resolveDeltaDouble(click, step, shiftStep);
        if (delta == 0.0d) {
            return;
        }
        double current = currentDouble(path);
        double next = clamp(current + delta, min, max);
        // Clamping and this comparison both use the unrounded value; rounding happens only
        // afterwards.
        if (Double.compare(next, current) == 0) {
            click(player);
            return;
        }

        // Round to two decimal places.
        double rounded = Math.round(next * 100.0d) / 100.0d;
        applyConfigChange(player, () -> plugin.getConfig().set(path, rounded), true);
        reopen(player, reopen);
    }

    /**
     * The config is not saved first. Every GUI change is already saved by applyConfigChange, so
     * only external edits to config.yml are picked up here.
     */
    private void reloadFromDisk(Player player) {
        try {
            plugin.reloadPluginSettings();
            plugin.getHiddenBlockService().refreshAllProtected();
            player.sendMessage(ChatColor.GREEN + "[AntiXrayOP] Reloaded config.yml from disk.");
        } catch (Exception ex) {
            // On failure the player still hears the click and is sent back to the main screen.
            plugin.getLogger().warning("Failed to reload from disk: " + ex.getMessage());
            player.sendMessage(ChatColor.RED + "[AntiXrayOP] Reload failed (see console).");
        }
        click(player);
        reopen(player, Screen.MAIN);
    }

    private void refreshProtectedViews(Player player) {
        // The current screen stays open because this does not reopen it.
        plugin.getHiddenBlockService().refreshAllProtected();
        player.sendMessage(ChatColor.GREEN + "[AntiXrayOP] Refreshed anti-xray views for protected players.");
        click(player);
    }

    private void clearDetectionMemory(Player player) {
        // Only live detection state is cleared; the config is untouched.
        plugin.getDetectionService().clearAll();
        player.sendMessage(ChatColor.GREEN + "[AntiXrayOP] Cleared live detection memory.");
        click(player);
    }

    private void applyConfigChange(Player player, Runnable change, boolean refreshObfuscation) {
        try {
            change.run();
            plugin.saveConfig();
            plugin.reloadPluginSettings();
            if (refreshObfuscation) {
                plugin.getHiddenBlockService().refreshAllProtected();
            }
        } catch (Exception ex) {
            plugin.getLogger().warning("Failed to apply GUI config change: " + ex.getMessage());
            player.sendMessage(ChatColor.RED + "[AntiXrayOP] Failed to apply change (see console).");
        }
        click(player);
    }

    private boolean currentBoolean(String path) {
        PluginSettings s = plugin.getSettings();
        // The five paths toggled by the GUI come from the loaded settings, so the flip starts from
        // the effective value. Any other path falls back to the raw config, where a missing key
        // reads as false.
        return switch (path) {
            case "strict-hide-all" -> s.strictHideAll();
            case "camouflage.enabled" -> s.camouflageEnabled();
            case "detection.enabled" -> s.detectionEnabled();
            case "detection.escalation.enabled" -> s.escalationEnabled();
            case "bypass-ops" -> s.bypassOps();
            default -> plugin.getConfig().getBoolean(path);
        };
    }

    /**
     * Paths not listed fall back to the raw config, where a missing key reads as 0 before
     * clamping.
     */
    private int currentInt(String path) {
        PluginSettings s = plugin.getSettings();
        return switch (path) {
            case "scan-radius" -> s.scanRadius();
            case "prune-buffer" -> s.pruneBuffer();
            // Unlike its neighbours, this value comes from the raw config, with 255 used when the
            // key is missing.
            case "max-obfuscation-y" -> plugin.getConfig().getInt(path, 255);
            case "max-hidden-per-chunk" -> s.maxHiddenPerChunk();
            case "change-rescan-chunk-radius" -> s.changeRescanChunkRadius();

            case "camouflage.max-y" -> s.camouflageMaxY();
            case "camouflage.max-per-chunk" -> s.camouflageMaxPerChunk();

            case "detection.window-seconds" -> s.detectionWindowSeconds();
            case "detection.min-ores-for-alert" -> s.minOresForAlert();
            case "detection.min-concealed-ores-for-alert" -> s.minConcealedOresForAlert();
            case "detection.rapid-chain-window-seconds" -> s.rapidChainWindowSeconds();
            case "detection.alert-cooldown-seconds" -> s.alertCooldownSeconds();
            case "detection.max-alert-y" -> s.maxAlertY();
            case "detection.top-default-limit" -> s.topDefaultLimit();
            case "detection.recent-samples-limit" -> s.recentSamplesLimit();

            case "detection.escalation.min-alerts" -> s.escalationMinAlerts();
            case "detection.escalation.cooldown-seconds" -> s.escalationCooldownSeconds();
            default -> plugin.getConfig().getInt(path);
        };
    }

    /**
     * Paths not listed fall back to the raw config, where a missing key reads as 0.0.
     */
    private double currentDouble(String path) {
        PluginSettings s = plugin.getSettings();
        return switch (path) {
            case "camouflage.decoy-chance-percent" -> s.camouflageDecoyChancePercent();
            case "detection.suspicious-ore-ratio-percent" -> s.suspiciousOreRatioPercent();
            case "detection.suspicious-score-threshold" -> s.suspiciousScoreThreshold();
            case "detection.concealed-ore-bonus-score" -> s.concealedOreBonusScore();
            case "detection.rapid-chain-bonus-score" -> s.rapidChainBonusScore();
            case "detection.escalation.score-threshold" -> s.escalationScoreThreshold();
            default -> plugin.getConfig().getDouble(path);
        };
    }

    // ---------------------------------------------------------------------
    // UI helpers
    // ---------------------------------------------------------------------

    private void reopen(Player player, Screen screen) {
        // Open the next inventory on the next tick, outside the click event.
        Bukkit.getScheduler().runTask(plugin, () -> AntiXrayGui.open(player, plugin, screen));
    }

    /**
     * Every action calls this for feedback, including actions that were refused or failed.
     */
    private void click(Player player) {
        try {
            // Volume is 0.8 and pitch is 1.2.
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.8f, 1.2f);
        } catch (Exception ignored) {
            // A failed sound must not fail the whole action.
        }
    }

    /**
     * Left and right clicks use the normal step and shift clicks use the larger one; right clicks
     * are negative. For example, a SHIFT_RIGHT click on scan-radius gives -3.
     */
    private static int resolveDelta(ClickType click, int step, int shiftStep) {
        if (click == ClickType.LEFT) return step;
        if (click == ClickType.RIGHT) return -step;
        if (click == ClickType.SHIFT_LEFT) return shiftStep;
        if (click == ClickType.SHIFT_RIGHT) return -shiftStep;
        return 0;
    }

    /**
     * Same mapping as resolveDelta, but for fractional steps such as 0.25.
     */
    private static double resolveDeltaDouble(ClickType click, double step, double shiftStep) {
        if (click == ClickType.LEFT) return step;
        if (click == ClickType.RIGHT) return -step;
        if (click == ClickType.SHIFT_LEFT) return shiftStep;
        if (click == ClickType.SHIFT_RIGHT) return -shiftStep;
        return 0.0d;
    }

    /**
     * If min were greater than max, this would return min; every caller passes min below max.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Either the GUI permission or the admin permission from settings grants access; both node
     * names come from the loaded settings, so a reload can change them.
     */
    private boolean canUseGui(Player player) {
        PluginSettings settings = plugin.getSettings();
        return player.hasPermission(settings.guiPermission()) || player.hasPermission(settings.adminPermission());
    }
}
