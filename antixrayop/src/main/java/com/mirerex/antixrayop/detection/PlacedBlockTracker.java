/*
 * Records which block positions in a chunk have been marked, storing each as a packed int in an
 * int array under one key in that chunk's persistent data container. markPlaced adds a position
 * once, isPlaced scans for it, and removePlaced drops it, deleting the key when the array would
 * become empty.
 */
package com.mirerex.antixrayop.detection;

import org.bukkit.Chunk;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

public class PlacedBlockTracker {

    /**
     * One key is shared by every chunk, and each chunk keeps its own array under it, so a packed
     * position only has to be unique within its chunk.
     */
    private final NamespacedKey key;

    public PlacedBlockTracker(Plugin plugin) {
        this.key = new NamespacedKey(plugin, "placed_ores");
    }

    public void markPlaced(Block block) {
        Chunk chunk = block.getChunk();
        PersistentDataContainer pdc = chunk.getPersistentDataContainer();
        int packed = pack(block.getX(), block.getY(), block.getZ());
        int[] existing = pdc.get(key, PersistentDataType.INTEGER_ARRAY);
        // A chunk with no marks yet gets a fresh one-element array.
        if (existing == null) {
            pdc.set(key, PersistentDataType.INTEGER_ARRAY, new int[]{packed});
            return;
        }
        // This scan keeps each packed value in the array at most once.
        for (int i : existing) {
            if (i == packed) return; // already marked
        }
        // The stored array is replaced as a whole, so a copy one element longer is built and
        // written back.
        int[] newArr = new int[existing.length + 1];
        System.arraycopy(existing, 0, newArr, 0, existing.length);
        newArr[existing.length] = packed;
        pdc.set(key, PersistentDataType.INTEGER_ARRAY, newArr);
    }

    public boolean isPlaced(Block block) {
        Chunk chunk = block.getChunk();
        PersistentDataContainer pdc = chunk.getPersistentDataContainer();
        int[] existing = pdc.get(key, PersistentDataType.INTEGER_ARRAY);
        if (existing == null) return false;
        int packed = pack(block.getX(), block.getY(), block.getZ());
        for (int i : existing) {
            if (i == packed) return true;
        }
        return false;
    }

    public void removePlaced(Block block) {
        Chunk chunk = block.getChunk();
        PersistentDataContainer pdc = chunk.getPersistentDataContainer();
        int[] existing = pdc.get(key, PersistentDataType.INTEGER_ARRAY);
        if (existing == null) return;
        int packed = pack(block.getX(), block.getY(), block.getZ());
        int index = -1;
        for (int i = 0; i < existing.length; i++) {
            if (existing[i] == packed) {
                index = i;
                break;
            }
        }
        // A position that was never marked leaves the stored data untouched.
        if (index != -1) {
            if (existing.length == 1) {
                // Removing the key instead of storing an empty array lets the null checks treat
                // the chunk as having no marks.
                pdc.remove(key);
            } else {
                int[] newArr = new int[existing.length - 1];
                // These two copies splice out the entry at index and keep the remaining entries in
                // order.
                System.arraycopy(existing, 0, newArr, 0, index);
                System.arraycopy(existing, index + 1, newArr, index, existing.length - index - 1);
                pdc.set(key, PersistentDataType.INTEGER_ARRAY, newArr);
            }
        }
    }

    // Packs chunk-local x/z and the y offset by 64 into a single int.
    private int pack(int x, int y, int z) {
        // Example: x=17, y=12, z=-3 gives lx=1, lz=13 and ly=76, so the result is 76<<8 | 1<<4 |
        // 13 = 19485.
        int lx = x & 0xF;
        int lz = z & 0xF;
        int ly = y + 64;
        return (ly << 8) | (lx << 4) | lz;
    }
}
