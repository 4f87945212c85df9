/*
 * Turns block breaks, placements and chunk loads into work for the masking and detection services.
 * A break is first checked against the player's current mask and the placed-block record. It is
 * then passed to detection, may set off a bait explosion, and finally the blocks around it are
 * revealed. A placement records hidden-material blocks as player-placed and rescans nearby chunks,
 * and a chunk load hands the new chunk to masking. Settings come from the supplier on every event,
 * so a reload takes effect without registering the listener again.
 */
package com.mirerex.antixrayop.listener;

import com.mirerex.antixrayop.config.PluginSettings;
import com.mirerex.antixrayop.detection.PlacedBlockTracker;
import com.mirerex.antixrayop.detection.XrayDetectionService;
import com.mirerex.antixrayop.obfuscation.HiddenBlockService;

import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Supplier;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.world.ChunkLoadEvent;

/**
 * Feeds block breaks to detection, keeps masks right as blocks change, and masks new chunks.
 */
public final class BlockActivityListener implements Listener {

    private final HiddenBlockService hiddenBlockService;
    private final XrayDetectionService detectionService;
    private final PlacedBlockTracker placedBlockTracker;
    private final Supplier<PluginSettings> settingsSupplier;

    public BlockActivityListener(HiddenBlockService hiddenBlockService,
                                 XrayDetectionService detectionService,
                                 PlacedBlockTracker placedBlockTracker,
                                 Supplier<PluginSettings> settingsSupplier) {
        this.hiddenBlockService = hiddenBlockService;
        this.detectionService = detectionService;
        this.placedBlockTracker = placedBlockTracker;
        this.settingsSupplier = settingsSupplier;
    }

    /**
     * MONITOR with ignoreCancelled means only breaks that other handlers let through are scored,
     * and nothing here changes the outcome of the event.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        Block block = event.getBlock();
        // Taken before anything around the block is revealed.
        boolean concealed = hiddenBlockService.isBlockMaskedForPlayer(player, block);
        // Read before handleBlockBreak so detection learns the block was placed by a player; the
        // entry is removed afterwards so a later block at the same spot starts unmarked.
        boolean placed = placedBlockTracker.isPlaced(block);

        detectionService.handleBlockBreak(player, block, concealed, placed);
        if (placed) {
            placedBlockTracker.removePlaced(block);
        }

        // A masked block that is no hidden material is a camouflage decoy.
        PluginSettings settings = settingsSupplier.get();
        // nextDouble(100.0) falls in [0, 100), so a chance of 100 fires on every eligible break, 0
        // on none, and 25 on about one in four.
        if (settings.explosiveBaitsEnabled()
                && concealed
                && !settings.hiddenMaterials().contains(block.getType())
                && ThreadLocalRandom.current().nextDouble(100.0D) < settings.explosiveBaitsChancePercent()) {
            block.getWorld().createExplosion(block.getLocation(), settings.explosiveBaitsPower());
        }

        // Radius 1 covers the neighbours the break can expose, so an ore beside the new hole is
        // sent as its real type.
        hiddenBlockService.revealAround(block.getLocation(), 1);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        Block block = event.getBlock();
        PluginSettings settings = settingsSupplier.get();
        // Only hidden materials are recorded, so a player who places ore and mines it back is not
        // scored for it.
        if (settings.hiddenMaterials().contains(block.getType())) {
            placedBlockTracker.markPlaced(block);
        }
        // Runs for every placement, not only hidden ones, because a new block can enclose or
        // expose the blocks next to it and so change what must be masked.
        hiddenBlockService.refreshAreaForNearbyPlayers(block.getLocation(), settings.changeRescanChunkRadius());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onChunkLoad(ChunkLoadEvent event) {
        hiddenBlockService.handleChunkLoad(event.getChunk());
    }
}
