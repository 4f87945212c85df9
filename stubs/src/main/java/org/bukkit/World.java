/* Stand-in for the Paper API (no registry here serves it): only the members AntiXrayOP calls. */
package org.bukkit;

import java.util.List;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public interface World {
    String getName();

    UUID getUID();

    Environment getEnvironment();

    List<Player> getPlayers();

    boolean isChunkLoaded(int chunkX, int chunkZ);

    Chunk getChunkAt(int chunkX, int chunkZ);

    Block getBlockAt(int x, int y, int z);

    int getMinHeight();

    int getMaxHeight();

    boolean createExplosion(Location location, float power);

    /**
     * Paper's Environment also has CUSTOM, which this stub lacks.
     */
    enum Environment {
        NORMAL,
        NETHER,
        THE_END
    }
}
