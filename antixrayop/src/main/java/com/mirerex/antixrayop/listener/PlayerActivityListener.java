/*
 * Forwards a player's join, quit, movement and world change to the masking service, so the blocks
 * sent to that player are masked for where they now are. On join, staff also get any pending
 * update notice. The notice goes out at once while join masking waits a tick; the other events are
 * handled right away.
 */
package com.mirerex.antixrayop.listener;

import com.mirerex.antixrayop.AntiXrayOPPlugin;
import com.mirerex.antixrayop.obfuscation.HiddenBlockService;
import com.mirerex.antixrayop.update.ModrinthUpdateChecker;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Keeps each player's masked view in step with where they are.
 */
public final class PlayerActivityListener implements Listener {

    private final AntiXrayOPPlugin plugin;
    private final HiddenBlockService hiddenBlockService;
    private final ModrinthUpdateChecker updateChecker;

    public PlayerActivityListener(AntiXrayOPPlugin plugin, HiddenBlockService hiddenBlockService, ModrinthUpdateChecker updateChecker) {
        this.plugin = plugin;
        this.hiddenBlockService = hiddenBlockService;
        this.updateChecker = updateChecker;
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        updateChecker.handleJoin(player);
        // The player's chunks are there by the next tick.
        plugin.getServer().getScheduler().runTask(plugin, () -> hiddenBlockService.handleJoin(player));
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        hiddenBlockService.handleQuit(event.getPlayer());
    }

    /**
     * ignoreCancelled skips moves another plugin blocked, and getTo passes the destination, so a
     * step into a new chunk masks its enclosed ores.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        hiddenBlockService.handleMove(event.getPlayer(), event.getTo());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onWorldChange(PlayerChangedWorldEvent event) {
        // This event fires once the switch is done, so the service sees the player already in the
        // new world.
        hiddenBlockService.handleWorldChange(event.getPlayer());
    }
}
