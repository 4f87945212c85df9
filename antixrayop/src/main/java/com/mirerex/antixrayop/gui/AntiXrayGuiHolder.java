package com.mirerex.antixrayop.gui;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * InventoryHolder used by the AntiXrayOP GUI.
 *
 * It records which logical screen the inventory shows, so clicks can be routed by screen.
 */
public final class AntiXrayGuiHolder implements InventoryHolder {

    private final AntiXrayGui.Screen screen;
    private Inventory inventory;

    public AntiXrayGuiHolder(AntiXrayGui.Screen screen) {
        this.screen = screen;
    }

    public AntiXrayGui.Screen screen() {
        return screen;
    }

    /**
     * Package-private, so only this package can link the inventory. Until it is called,
     * getInventory returns null.
     */
    void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
