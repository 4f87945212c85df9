/* Stand-in for the Paper API (no registry here serves it): only the members AntiXrayOP calls. */
package org.bukkit.inventory;

/** What a player has open: the inventory and the title it was opened with. */
public final class InventoryView {
    private final Inventory topInventory;
    private final String title;

    public InventoryView(Inventory topInventory, String title) {
        this.topInventory = topInventory;
        this.title = title;
    }

    public Inventory getTopInventory() {
        return topInventory;
    }

    public String getTitle() {
        return title;
    }
}
