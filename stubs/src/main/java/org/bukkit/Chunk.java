/* Stand-in for the Paper API (no registry here serves it): only the members AntiXrayOP calls. */
package org.bukkit;

import org.bukkit.persistence.PersistentDataContainer;

public interface Chunk {
    int getX();

    int getZ();

    World getWorld();

    boolean isLoaded();

    ChunkSnapshot getChunkSnapshot(boolean includeMaxBlockY, boolean includeBiome, boolean includeBiomeTemp);

    PersistentDataContainer getPersistentDataContainer();
}
