/*
 * Cancels every click and drag in the chest whose title ends with the top-miners title, so its
 * heads cannot be taken or moved.
 */
package com.mirerex.antixrayop.listener;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.InventoryView;

/**
 * Keeps the heads in the chest that /antixray top opens for a player where they are.
 */
public final class GuiListener implements Listener {

    private static final String TOP_TITLE = "Top Suspicious Miners";

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryClick(InventoryClickEvent event) {
        if (isTopChest(event.getView())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (isTopChest(event.getView())) {
            event.setCancelled(true);
        }
    }

    private boolean isTopChest(InventoryView view) {
        // endsWith rather than equals lets a title with colour codes in front, as the opened chest
        // has, still match.
        return view.getTitle().endsWith(TOP_TITLE);
    }
}
