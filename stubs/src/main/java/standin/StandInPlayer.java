/* Stand-in for a connected Minecraft client (the server is not rebuilt here): what it is sent is printed. */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

final class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID uniqueId;
    private final boolean op;
    private volatile GameMode gameMode = GameMode.SURVIVAL;
    private volatile Location location;
    private volatile boolean online = true;
    private volatile InventoryView openView;

    StandInPlayer(StandInServer server, String name, UUID uniqueId, boolean op, Location location) {
        this.server = server;
        this.name = name;
        this.uniqueId = uniqueId;
        this.op = op;
        this.location = location;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public boolean hasPermission(String permission) {
        return server.permitted(name, permission, op);
    }

    @Override
    public void sendMessage(String message) {
        server.print("[to " + name + "] " + message);
    }

    @Override
    public void sendBlockChange(Location at, BlockData data) {
        server.print("[" + name + "] block " + at.getBlockX() + " " + at.getBlockY() + " " + at.getBlockZ() + " -> " + data.getMaterial());
    }

    /**
     * Does nothing and prints nothing, while a real server sends the sound to the client.
     */
    @Override
    public void playSound(Location at, Sound sound, float volume, float pitch) {
    }

    @Override
    public void openInventory(Inventory inventory) {
        String title = ((StandInServer.StandInInventory) inventory).title();
        openView = new InventoryView(inventory, title);
        server.print("[" + name + "] opens \"" + title + "\"");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null) {
                continue;
            }
            ItemMeta meta = item.getItemMeta();
            List<String> parts = new ArrayList<>();
            parts.add(slot + ": " + item.getType() + " " + meta.getDisplayName());
            if (meta.getLore() != null) {
                parts.addAll(meta.getLore());
            }
            server.print("  " + String.join(" | ", parts));
        }
    }

    @Override
    public void closeInventory() {
        // Fires no InventoryCloseEvent, unlike Paper, so listeners never hear of a close made here
        // or by disconnect.
        if (openView != null) {
            openView = null;
            server.print("[" + name + "] closes inventory");
        }
    }

    InventoryView openView() {
        return openView;
    }

    void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    void setLocation(Location location) {
        this.location = location;
    }

    void disconnect() {
        online = false;
        openView = null;
    }
}
