/*
 * Packs block and chunk coordinates into single long keys and unpacks them; each decoder inverts
 * its encoder's bit layout.
 */
package com.mirerex.antixrayop.util;

public final class BlockKeyUtil {
    private BlockKeyUtil() {
    }

    /**
     * X fills the top 26 bits, Z the middle 26 and Y the low 12, so Y round-trips only from -2048
     * to 2047.
     */
    public static long toBlockKey(int blockX, int blockY, int blockZ) {
        long x = ((long) blockX) & 0x3FFFFFFL;
        long z = ((long) blockZ) & 0x3FFFFFFL;
        long y = ((long) blockY) & 0xFFFL;
        return (x << 38) | (z << 12) | y;
    }

    public static int blockX(long blockKey) {
        int x = (int) (blockKey >> 38);
        if (x >= 1 << 25) {
            x -= 1 << 26;
        }
        return x;
    }

    public static int blockY(long blockKey) {
        int y = (int) (blockKey & 0xFFFL);
        // Sign-extends the 12-bit field: y = -1 is stored as 4095 and decoded as 4095 - 4096 = -1.
        if (y >= 1 << 11) {
            y -= 1 << 12;
        }
        return y;
    }

    public static int blockZ(long blockKey) {
        int z = (int) ((blockKey >> 12) & 0x3FFFFFFL);
        if (z >= 1 << 25) {
            z -= 1 << 26;
        }
        return z;
    }

    public static long toChunkKey(int chunkX, int chunkZ) {
        // Masking Z keeps its sign bits out of the X half.
        return (((long) chunkX) << 32) | (((long) chunkZ) & 0xFFFFFFFFL);
    }

    public static int chunkX(long chunkKey) {
        return (int) (chunkKey >> 32);
    }

    public static int chunkZ(long chunkKey) {
        return (int) chunkKey;
    }

    public static long chunkKeyFromBlock(int blockX, int blockZ) {
        // The arithmetic shift floors, so block -1 maps to chunk -1, not 0.
        return toChunkKey(blockX >> 4, blockZ >> 4);
    }
}
