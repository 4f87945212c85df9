/*
 * Checks that block and chunk keys give back negative coordinates unchanged, down to the far world
 * edge and the lowest build height.
 */
package com.mirerex.antixrayop;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mirerex.antixrayop.util.BlockKeyUtil;

import org.junit.jupiter.api.Test;

class BlockKeyUtilTest {

    @Test
    void blockAndChunkKeysRoundTripNegativeCoordinates() {
        long blockKey = BlockKeyUtil.toBlockKey(-30_000_000, -64, -17);
        assertEquals(-30_000_000, BlockKeyUtil.blockX(blockKey));
        assertEquals(-64, BlockKeyUtil.blockY(blockKey));
        assertEquals(-17, BlockKeyUtil.blockZ(blockKey));

        // Chunk coordinates round down: -1 >> 4 is -1 and -17 >> 4 is -2, where truncating
        // division would give 0 and -1.
        long chunkKey = BlockKeyUtil.chunkKeyFromBlock(-1, -17);
        assertEquals(-1, BlockKeyUtil.chunkX(chunkKey));
        assertEquals(-2, BlockKeyUtil.chunkZ(chunkKey));
    }
}
