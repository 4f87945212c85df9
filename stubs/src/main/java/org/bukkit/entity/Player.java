/* Stand-in for the Paper API (no registry here serves it): only the members AntiXrayOP calls. */
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public interface Player extends HumanEntity, OfflinePlayer {
    boolean isOp();

    boolean isOnline();

    GameMode getGameMode();

    World getWorld();

    Location getLocation();

    /** Shows this player another block at the location; the world itself is not changed. */
    void sendBlockChange(Location location, BlockData data);

    void playSound(Location location, Sound sound, float volume, float pitch);
}
