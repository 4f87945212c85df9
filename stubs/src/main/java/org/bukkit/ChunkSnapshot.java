/* Stand-in for the Paper API (no registry here serves it): only the members AntiXrayOP calls. */
package org.bukkit;

/** The blocks of a chunk as they were when the snapshot was taken. */
public interface ChunkSnapshot {
    int getX();

    int getZ();

    Material getBlockType(int localX, int y, int localZ);
}
