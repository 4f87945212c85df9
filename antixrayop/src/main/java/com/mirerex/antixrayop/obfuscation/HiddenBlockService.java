/*
 * Tracks, per player, which blocks in nearby loaded chunks are shown to that player as a different
 * material. Fully enclosed blocks of configured materials appear as host rock, and when camouflage
 * is on some enclosed base blocks appear as decoy ores. Player and chunk events lead into
 * scanVisibleChunks and scanSingleChunk, which snapshot a chunk and its loaded neighbours on the
 * main thread, analyse them on an async task, then return to the main thread to send block changes
 * and record the masked keys. The concurrent maps are keyed by player, world, chunk key and block
 * key; inflightScans allows one running scan per player and chunk, and pendingRescans queues a
 * forced repeat. Replacement and decoy choices are hashed from the block key, so repeated scans
 * pick the same material.
 */
package com.mirerex.antixrayop.obfuscation;

import com.mirerex.antixrayop.config.PluginSettings;
import com.mirerex.antixrayop.util.BlockKeyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.ChunkSnapshot;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class HiddenBlockService {

    /**
     * Six face-adjacent offsets (x, y, z) checked by isExposed; diagonals are not checked, so a
     * block touching air only at an edge or corner still counts as enclosed.
     */
    private static final int[][] DIRECTIONS = new int[][]{
            {1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}
    };

    private final JavaPlugin plugin;
    private final Supplier<PluginSettings> settingsSupplier;

    /**
     * Per-player record of masked blocks; an entry appears on the first scan and is removed on
     * join, quit, world change, refresh and bypass toggle. isBlockMaskedForPlayer and the reveal
     * methods read only this record.
     */
    private final Map<UUID, PlayerHiddenState> hiddenStateByPlayer = new ConcurrentHashMap<>();
    /**
     * Chunk key of the last position seen by handleMove, used to skip rescans while the player
     * stays in one chunk; removing it makes the next move rescan.
     */
    private final Map<UUID, Long> lastChunkByPlayer = new ConcurrentHashMap<>();
    /**
     * Keys of the form player:world:chunk for scans whose async result has not yet been applied;
     * adding a duplicate fails, and that is how a second scan of the same chunk for the same
     * player is suppressed.
     */
    private final Set<String> inflightScans = ConcurrentHashMap.newKeySet();
    /**
     * Keys from inflightScans whose forced rescan arrived while that scan was running; they are
     * consumed on the main thread when the scan completes.
     */
    private final Set<String> pendingRescans = ConcurrentHashMap.newKeySet();
    /**
     * Players who switched masking off; shouldProtect returns false for them until they toggle
     * again or quit.
     */
    private final Set<UUID> temporaryBypass = ConcurrentHashMap.newKeySet();

    public HiddenBlockService(JavaPlugin plugin, Supplier<PluginSettings> settingsSupplier) {
        this.plugin = plugin;
        this.settingsSupplier = settingsSupplier;
    }

    /**
     * Clears the cached chunk and mask state, so a joining player gets fresh scans instead of
     * reusing records from an earlier session.
     */
    public void handleJoin(Player player) {
        UUID playerId = player.getUniqueId();
        this.lastChunkByPlayer.remove(playerId);
        this.hiddenStateByPlayer.remove(playerId);
        if (shouldProtect(player)) {
            scanVisibleChunks(player, false);
        }
    }

    public void handleQuit(Player player) {
        UUID playerId = player.getUniqueId();
        this.hiddenStateByPlayer.remove(playerId);
        this.lastChunkByPlayer.remove(playerId);
        this.temporaryBypass.remove(playerId);
    }

    /**
     * Rescans only when the block position falls in a different 16x16 chunk; moving from block x
     * 15 to 16 changes chunk x from 0 to 1 (16 >> 4 = 1) and triggers a scan, while moving from x
     * 3 to 14 does not.
     */
    public void handleMove(Player player, Location to) {
        if (to == null) {
            return;
        }

        long currentChunk = BlockKeyUtil.toChunkKey(to.getBlockX() >> 4, to.getBlockZ() >> 4);
        // The new chunk is recorded before the protection check, so an unprotected player's
        // position is still tracked; a null previous value (first move or after a reset) always
        // continues to the scan.
        Long previousChunk = this.lastChunkByPlayer.put(player.getUniqueId(), currentChunk);
        if (previousChunk != null && previousChunk == currentChunk) {
            return;
        }

        if (!shouldProtect(player)) {
            return;
        }

        scanVisibleChunks(player, false);
    }

    /**
     * Reveal runs while the state still exists, then the state is cleared so scans in the new
     * world start empty. revealAll only resends blocks in the player's current world, so records
     * for the previous world are dropped with no resend.
     */
    public void handleWorldChange(Player player) {
        revealAll(player);
        this.hiddenStateByPlayer.remove(player.getUniqueId());
        this.lastChunkByPlayer.remove(player.getUniqueId());

        if (shouldProtect(player)) {
            scanVisibleChunks(player, false);
        }
    }

    /**
     * Scans a newly loaded chunk for each protected player in its world whose chunk is within the
     * scan radius on both axes (a square). Chunks already recorded are skipped because forceRescan
     * is false.
     */
    public void handleChunkLoad(Chunk chunk) {
        if (chunk == null) {
            return;
        }

        World world = chunk.getWorld();
        PluginSettings settings = this.settingsSupplier.get();
        if (!settings.isWorldEnabled(world)) {
            return;
        }

        int radius = resolveScanRadius(settings);
        for (Player player : world.getPlayers()) {
            if (!shouldProtect(player)) {
                continue;
            }
            int playerChunkX = player.getLocation().getBlockX() >> 4;
            int playerChunkZ = player.getLocation().getBlockZ() >> 4;
            if (Math.abs(playerChunkX - chunk.getX()) <= radius && Math.abs(playerChunkZ - chunk.getZ()) <= radius) {
                scanSingleChunk(player, chunk, false);
            }
        }
    }

    /**
     * Same player selection as handleChunkLoad, but the radius is widened by one chunk and the
     * rescan is forced, so a recorded chunk is analysed again. With radius 4, a player five chunks
     * away on either axis is also included.
     */
    public void refreshChunkForNearbyPlayers(Chunk chunk) {
        if (chunk == null) {
            return;
        }

        World world = chunk.getWorld();
        PluginSettings settings = this.settingsSupplier.get();
        if (!settings.isWorldEnabled(world)) {
            return;
        }

        int radius = resolveScanRadius(settings) + 1;
        for (Player player : world.getPlayers()) {
            if (!shouldProtect(player)) {
                continue;
            }
            int playerChunkX = player.getLocation().getBlockX() >> 4;
            int playerChunkZ = player.getLocation().getBlockZ() >> 4;
            if (Math.abs(playerChunkX - chunk.getX()) <= radius && Math.abs(playerChunkZ - chunk.getZ()) <= radius) {
                scanSingleChunk(player, chunk, true);
            }
        }
    }

    /**
     * Visits the (2r+1) x (2r+1) square of chunks around center; a negative radius is clamped to
     * 0, so only the center chunk is refreshed. Unloaded chunks are skipped rather than loaded.
     */
    public void refreshAreaForNearbyPlayers(Location center, int chunkRadius) {
        if (center == null || center.getWorld() == null) {
            return;
        }

        World world = center.getWorld();
        int radius = Math.max(0, chunkRadius);
        int centerChunkX = center.getBlockX() >> 4;
        int centerChunkZ = center.getBlockZ() >> 4;

        for (int chunkX = centerChunkX - radius; chunkX <= centerChunkX + radius; chunkX++) {
            for (int chunkZ = centerChunkZ - radius; chunkZ <= centerChunkZ + radius; chunkZ++) {
                if (!world.isChunkLoaded(chunkX, chunkZ)) {
                    continue;
                }
                refreshChunkForNearbyPlayers(world.getChunkAt(chunkX, chunkZ));
            }
        }
    }

    /**
     * Full reset for one player: restores every masked block they see, drops their records and
     * runs a forced scan of the visible area. Null or offline players are ignored.
     */
    public void refreshPlayer(Player player) {
        if (player == null || !player.isOnline()) {
            return;
        }
        revealAll(player);
        this.hiddenStateByPlayer.remove(player.getUniqueId());
        this.lastChunkByPlayer.remove(player.getUniqueId());
        if (shouldProtect(player)) {
            scanVisibleChunks(player, true);
        }
    }

    /**
     * Covers every online player; for an unprotected player the refresh only reveals and clears
     * state.
     */
    public void refreshAllProtected() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            refreshPlayer(player);
        }
    }

    /**
     * Restores real blocks in a cube of side 2*radius+1 around center for every player in that
     * world. Revealed keys leave the per-player record, so they stay visible until a later scan of
     * their chunk masks them again.
     */
    public void revealAround(Location center, int radius) {
        if (center == null || center.getWorld() == null) {
            return;
        }

        World world = center.getWorld();
        UUID worldId = world.getUID();
        int bx = center.getBlockX();
        int by = center.getBlockY();
        int bz = center.getBlockZ();

        for (Player player : world.getPlayers()) {
            if (!player.isOnline()) {
                continue;
            }
            revealAroundForPlayer(player, worldId, bx, by, bz, radius);
        }
    }

    /**
     * Sends the real block for each recorded key in the player's current world, then clears the
     * records for all worlds, including those it skipped. Afterwards the next scan treats every
     * chunk as unscanned.
     */
    public void revealAll(Player player) {
        PlayerHiddenState state = this.hiddenStateByPlayer.get(player.getUniqueId());
        if (state == null) {
            return;
        }

        for (Map.Entry<UUID, Map<Long, Set<Long>>> worldEntry : state.hiddenByWorld.entrySet()) {
            World world = Bukkit.getWorld(worldEntry.getKey());
            if (world == null || !world.equals(player.getWorld())) {
                continue;
            }

            for (Set<Long> blockKeys : worldEntry.getValue().values()) {
                for (long blockKey : blockKeys) {
                    sendRealBlock(player, world, blockKey);
                }
            }
        }

        state.hiddenByWorld.clear();
    }

    /**
     * Each player's records are also cleared, so later scans start from nothing.
     */
    public void revealAllOnline() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            revealAll(player);
        }
    }

    /**
     * Only drops tracking and sends nothing to clients; if players should see real blocks again,
     * revealAllOnline has to run before this.
     */
    public void shutdown() {
        this.hiddenStateByPlayer.clear();
        this.lastChunkByPlayer.clear();
        this.inflightScans.clear();
        this.pendingRescans.clear();
        this.temporaryBypass.clear();
    }

    public boolean isTemporarilyBypassed(UUID playerId) {
        return this.temporaryBypass.contains(playerId);
    }

    /**
     * Returns the new bypass state, true when bypass was just switched on. Switching on reveals
     * and forgets everything for the player. Switching off removes the flag first, so that
     * shouldProtect in refreshPlayer passes and a forced scan runs.
     */
    public boolean toggleTemporaryBypass(Player player) {
        UUID playerId = player.getUniqueId();
        if (this.temporaryBypass.remove(playerId)) {
            refreshPlayer(player);
            return false;
        }

        this.temporaryBypass.add(playerId);
        revealAll(player);
        this.hiddenStateByPlayer.remove(playerId);
        this.lastChunkByPlayer.remove(playerId);
        return true;
    }

    /**
     * Checks in order: online, not a spectator, world enabled, no temporary bypass, not an op when
     * op bypass is set, and lacking the bypass permission. This check runs again before every scan
     * and again when async results are applied.
     */
    public boolean shouldProtect(Player player) {
        if (player == null || !player.isOnline()) {
            return false;
        }

        if (player.getGameMode() == GameMode.SPECTATOR) {
            return false;
        }

        PluginSettings settings = this.settingsSupplier.get();
        if (!settings.isWorldEnabled(player.getWorld())) {
            return false;
        }

        if (this.temporaryBypass.contains(player.getUniqueId())) {
            return false;
        }

        if (settings.bypassOps() && player.isOp()) {
            return false;
        }

        return !player.hasPermission(settings.bypassPermission());
    }

    /**
     * Answers from the recorded state only and does not read the world: true only if the block's
     * key is in the set stored for its world and chunk. Players never scanned always get false.
     */
    public boolean isBlockMaskedForPlayer(Player player, Block block) {
        if (player == null || block == null || block.getWorld() == null) {
            return false;
        }

        PlayerHiddenState state = this.hiddenStateByPlayer.get(player.getUniqueId());
        if (state == null) {
            return false;
        }

        Map<Long, Set<Long>> worldChunks = state.hiddenByWorld.get(block.getWorld().getUID());
        if (worldChunks == null) {
            return false;
        }

        Set<Long> hiddenInChunk = worldChunks.get(
                BlockKeyUtil.chunkKeyFromBlock(block.getX(), block.getZ())
        );
        if (hiddenInChunk == null) {
            return false;
        }

        long blockKey = BlockKeyUtil.toBlockKey(block.getX(), block.getY(), block.getZ());
        return hiddenInChunk.contains(blockKey);
    }

    /**
     * Scans every loaded chunk in the square of radius resolveScanRadius around the player's
     * chunk, then forgets records for chunks farther than radius plus pruneBuffer. Pruning drops
     * records but sends no block changes.
     */
    private void scanVisibleChunks(Player player, boolean forceRescan) {
        if (!shouldProtect(player)) {
            return;
        }

        PluginSettings settings = this.settingsSupplier.get();
        World world = player.getWorld();
        int centerChunkX = player.getLocation().getBlockX() >> 4;
        int centerChunkZ = player.getLocation().getBlockZ() >> 4;
        int radius = resolveScanRadius(settings);

        for (int chunkX = centerChunkX - radius; chunkX <= centerChunkX + radius; chunkX++) {
            for (int chunkZ = centerChunkZ - radius; chunkZ <= centerChunkZ + radius; chunkZ++) {
                if (!world.isChunkLoaded(chunkX, chunkZ)) {
                    continue;
                }
                scanSingleChunk(player, world.getChunkAt(chunkX, chunkZ), forceRescan);
            }
        }

        pruneFarChunks(player, world.getUID(), centerChunkX, centerChunkZ, radius + settings.pruneBuffer());
    }

    /**
     * Main-thread entry for one chunk: it takes snapshots, passes the analysis to an async task
     * and applies the result back on the main thread. Without force, a chunk already in the
     * player's record, even with an empty set, is skipped.
     */
    private void scanSingleChunk(Player player, Chunk chunk, boolean forceRescan) {
        if (chunk == null || !chunk.isLoaded() || !player.isOnline()) {
            return;
        }

        if (!shouldProtect(player)) {
            return;
        }

        UUID playerId = player.getUniqueId();
        UUID worldId = chunk.getWorld().getUID();
        long chunkKey = BlockKeyUtil.toChunkKey(chunk.getX(), chunk.getZ());

        // The chunk's record is written only when results are applied, so two non-forced calls
        // before then both pass the check below; inflightScans then drops the second.
        PlayerHiddenState state = this.hiddenStateByPlayer.computeIfAbsent(playerId, ignored -> new PlayerHiddenState());
        Map<Long, Set<Long>> worldChunks = state.hiddenByWorld.computeIfAbsent(worldId, ignored -> new ConcurrentHashMap<>());
        if (!forceRescan && worldChunks.containsKey(chunkKey)) {
            return;
        }

        PluginSettings settings = this.settingsSupplier.get();
        World world = chunk.getWorld();
        int minY = world.getMinHeight();
        int maxY = Math.min(settings.maxObfuscationY(), world.getMaxHeight() - 1);
        // An empty range still stores an empty set, so the chunk counts as scanned and is not
        // tried again.
        if (maxY < minY) {
            worldChunks.putIfAbsent(chunkKey, ConcurrentHashMap.newKeySet());
            return;
        }

        // Snapshots are taken here on the main thread, so the async task reads only these copies
        // and never the live chunk.
        ChunkSnapshot snapshot = chunk.getChunkSnapshot(false, false, false);
        Map<Long, ChunkSnapshot> adjacentSnapshots = collectAdjacentSnapshots(world, chunk);

        // A forced rescan requested while a scan is running is replayed once that scan finishes
        String inflightKey = playerId + ":" + worldId + ":" + chunkKey;
        // add returns false while a scan for this player and chunk is running; a non-forced
        // duplicate is dropped, because the running scan will record the chunk.
        if (!this.inflightScans.add(inflightKey)) {
            if (forceRescan) {
                this.pendingRescans.add(inflightKey);
            }
            return;
        }

        // Only the analysis runs off the main thread; all work with players, worlds and the state
        // maps happens in the nested runTask, back on the main thread.
        Bukkit.getScheduler().runTaskAsynchronously(this.plugin, () -> {
            List<MaskEntry> entries = analyzeChunk(worldId, snapshot, adjacentSnapshots, settings, world.getEnvironment(), minY, maxY);

            Bukkit.getScheduler().runTask(this.plugin, () -> {
                // The inflight key is freed before the checks below, so every early return still
                // allows later scans of this chunk.
                this.inflightScans.remove(inflightKey);

                // Looks the player up again by id because they may have quit, changed world or
                // lost protection while the analysis ran; each early return also drops any queued
                // forced rescan.
                Player onlinePlayer = Bukkit.getPlayer(playerId);
                if (onlinePlayer == null || !onlinePlayer.isOnline()) {
                    this.pendingRescans.remove(inflightKey);
                    return;
                }

                if (!shouldProtect(onlinePlayer)) {
                    this.pendingRescans.remove(inflightKey);
                    return;
                }

                if (!onlinePlayer.getWorld().getUID().equals(worldId)) {
                    this.pendingRescans.remove(inflightKey);
                    return;
                }

                if (!world.isChunkLoaded(chunk.getX(), chunk.getZ())) {
                    this.pendingRescans.remove(inflightKey);
                    return;
                }

                PlayerHiddenState liveState = this.hiddenStateByPlayer.computeIfAbsent(playerId, ignored -> new PlayerHiddenState());
                Map<Long, Set<Long>> liveWorldChunks = liveState.hiddenByWorld.computeIfAbsent(worldId, ignored -> new ConcurrentHashMap<>());

                // Compares with what the client was last sent: previous keys missing from the new
                // result get their real block back, new keys get a replacement, and keys in both
                // send nothing.
                Set<Long> existingHiddenInChunk = liveWorldChunks.get(chunkKey);
                Set<Long> previousHidden = existingHiddenInChunk == null
                        ? new HashSet<>()
                        : new HashSet<>(existingHiddenInChunk);

                Set<Long> nextHidden = new HashSet<>();
                Map<Long, Material> replacementByKey = new HashMap<>();
                for (MaskEntry entry : entries) {
                    nextHidden.add(entry.blockKey());
                    replacementByKey.put(entry.blockKey(), entry.replacement());
                }

                for (long previousKey : previousHidden) {
                    if (nextHidden.contains(previousKey)) {
                        continue;
                    }

                    sendRealBlock(onlinePlayer, world, previousKey);
                }

                // One BlockData per distinct replacement material in this batch; 200 masked blocks
                // using three materials create three BlockData objects.
                Map<Material, BlockData> replacementDataCache = new HashMap<>();
                for (long newKey : nextHidden) {
                    if (previousHidden.contains(newKey)) {
                        continue;
                    }

                    // Every key in nextHidden came from entries, so the lookup returns the
                    // replacement chosen during analysis.
                    Material replacement = replacementByKey.getOrDefault(
                            newKey,
                            hostReplacement(world.getEnvironment(), BlockKeyUtil.blockY(newKey), Material.STONE, newKey)
                    );
                    BlockData blockData = replacementDataCache.computeIfAbsent(replacement, Material::createBlockData);

                    int bx = BlockKeyUtil.blockX(newKey);
                    int by = BlockKeyUtil.blockY(newKey);
                    int bz = BlockKeyUtil.blockZ(newKey);
                    onlinePlayer.sendBlockChange(new Location(world, bx, by, bz), blockData);
                }

                // The new set replaces the chunk's record and holds exactly what the client now
                // sees masked.
                Set<Long> stored = ConcurrentHashMap.newKeySet();
                stored.addAll(nextHidden);
                liveWorldChunks.put(chunkKey, stored);

                // A forced rescan queued during this scan runs now, after the new record is
                // stored, so it compares against these results.
                if (this.pendingRescans.remove(inflightKey)) {
                    scanSingleChunk(onlinePlayer, chunk, true);
                }
            });
        });
    }

    /**
     * Collects snapshots of the loaded chunks among the eight around the given chunk, keyed by
     * chunk key, so isExposed can look across chunk borders. Unloaded neighbours are left out
     * rather than loaded.
     */
    private Map<Long, ChunkSnapshot> collectAdjacentSnapshots(World world, Chunk chunk) {
        Map<Long, ChunkSnapshot> adjacentSnapshots = new HashMap<>();
        for (int offsetX = -1; offsetX <= 1; offsetX++) {
            for (int offsetZ = -1; offsetZ <= 1; offsetZ++) {
                if (offsetX == 0 && offsetZ == 0) {
                    continue;
                }

                int nearChunkX = chunk.getX() + offsetX;
                int nearChunkZ = chunk.getZ() + offsetZ;
                if (!world.isChunkLoaded(nearChunkX, nearChunkZ)) {
                    continue;
                }

                Chunk neighbor = world.getChunkAt(nearChunkX, nearChunkZ);
                adjacentSnapshots.put(BlockKeyUtil.toChunkKey(nearChunkX, nearChunkZ), neighbor.getChunkSnapshot(false, false, false));
            }
        }
        return adjacentSnapshots;
    }

    /**
     * Runs on the async task and walks every column and height in the range, skipping exposed
     * blocks. Enclosed blocks of a hidden material become real entries with a host-rock
     * replacement. With strict hide-all and camouflage on, enclosed base blocks at or below
     * camouflageMaxY can become decoys, chosen by a hashed chance and capped per chunk. Real
     * entries fill the result first, up to maxHiddenPerChunk, and decoys take the room left: a cap
     * of 100 with 90 real and 30 decoys keeps all 90 real and the first 10 decoys.
     */
    private List<MaskEntry> analyzeChunk(
            UUID worldId,
            ChunkSnapshot snapshot,
            Map<Long, ChunkSnapshot> adjacentSnapshots,
            PluginSettings settings,
            World.Environment environment,
            int minY,
            int maxY
    ) {
        List<MaskEntry> realEntries = new ArrayList<>();
        List<MaskEntry> camouflageEntries = new ArrayList<>();
        // The palette comes from camouflageDecoyMaterials filtered by environment and is built
        // once per chunk.
        DecoyPalette decoyPalette = buildDecoyPalette(settings.camouflageDecoyMaterials(), environment);
        int camouflageMaxY = Math.min(maxY, settings.camouflageMaxY());

        for (int localX = 0; localX < 16; localX++) {
            for (int localZ = 0; localZ < 16; localZ++) {
                for (int y = minY; y <= maxY; y++) {
                    Material type = snapshot.getBlockType(localX, y, localZ);
                    // Only blocks fully enclosed by occluding neighbours are masked
                    if (isExposed(snapshot, adjacentSnapshots, localX, y, localZ, minY, maxY)) {
                        continue;
                    }

                    // Converts to world coordinates: chunk x 3 with local x 5 gives 3*16+5 = 53,
                    // and chunk -1 with local 0 gives -16.
                    int x = (snapshot.getX() << 4) + localX;
                    int z = (snapshot.getZ() << 4) + localZ;
                    long blockKey = BlockKeyUtil.toBlockKey(x, y, z);

                    if (settings.hiddenMaterials().contains(type)) {
                        realEntries.add(new MaskEntry(blockKey, hostReplacement(environment, y, type, blockKey)));
                    } else if (settings.strictHideAll()
                            && settings.camouflageEnabled()
                            && y <= camouflageMaxY
                            && camouflageEntries.size() < settings.camouflageMaxPerChunk()
                            && settings.camouflageBaseBlocks().contains(type)
                            && shouldCamouflage(worldId, blockKey, settings.camouflageDecoyChancePercent())) {
                        Material decoy = selectDecoyReplacement(decoyPalette, environment, y, blockKey);
                        // Null means no decoy fits this environment; a decoy equal to the base
                        // block would change nothing, so the block is skipped.
                        if (decoy == null || decoy == type) {
                            continue;
                        }
                        camouflageEntries.add(new MaskEntry(blockKey, decoy));
                    }
                }
            }
        }

        int maxEntries = settings.maxHiddenPerChunk();
        List<MaskEntry> entries = new ArrayList<>(Math.min(maxEntries, realEntries.size() + camouflageEntries.size()));
        for (MaskEntry entry : realEntries) {
            if (entries.size() >= maxEntries) {
                return entries;
            }
            entries.add(entry);
        }

        for (MaskEntry entry : camouflageEntries) {
            if (entries.size() >= maxEntries) {
                break;
            }
            entries.add(entry);
        }
        return entries;
    }

    /**
     * A block is exposed when any face neighbour inside the height range is air or not occluding.
     * Neighbours outside minY..maxY, and those in uncollected neighbour chunks, are ignored, so
     * blocks at the range edges or beside an unloaded chunk can still count as enclosed.
     */
    private boolean isExposed(
            ChunkSnapshot snapshot,
            Map<Long, ChunkSnapshot> adjacentSnapshots,
            int localX,
            int y,
            int localZ,
            int minY,
            int maxY
    ) {
        for (int[] direction : DIRECTIONS) {
            int nx = localX + direction[0];
            int ny = y + direction[1];
            int nz = localZ + direction[2];

            if (ny < minY || ny > maxY) {
                continue;
            }

            Material adjacent = blockTypeAt(snapshot, adjacentSnapshots, nx, ny, nz);
            if (adjacent == null) {
                continue;
            }

            if (adjacent.isAir() || !adjacent.isOccluding()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the type at local coordinates that may step one block past the chunk edge.
     * Coordinates within 0..15 read the center snapshot; others read the matching neighbour
     * snapshot, or give null if it was not collected. localX -1 with localZ 7 reads chunk x-1 at
     * local x 15, since floorMod(-1, 16) = 15.
     */
    private Material blockTypeAt(
            ChunkSnapshot centerSnapshot,
            Map<Long, ChunkSnapshot> adjacentSnapshots,
            int localX,
            int y,
            int localZ
    ) {
        if (localX >= 0 && localX <= 15 && localZ >= 0 && localZ <= 15) {
            return centerSnapshot.getBlockType(localX, y, localZ);
        }

        int offsetChunkX = 0;
        int offsetChunkZ = 0;
        if (localX < 0) {
            offsetChunkX = -1;
        } else if (localX > 15) {
            offsetChunkX = 1;
        }

        if (localZ < 0) {
            offsetChunkZ = -1;
        } else if (localZ > 15) {
            offsetChunkZ = 1;
        }

        long neighborChunkKey = BlockKeyUtil.toChunkKey(
                centerSnapshot.getX() + offsetChunkX,
                centerSnapshot.getZ() + offsetChunkZ
        );

        ChunkSnapshot neighborSnapshot = adjacentSnapshots.get(neighborChunkKey);
        if (neighborSnapshot == null) {
            return null;
        }

        int normalizedX = Math.floorMod(localX, 16);
        int normalizedZ = Math.floorMod(localZ, 16);
        return neighborSnapshot.getBlockType(normalizedX, y, normalizedZ);
    }

    /**
     * Picks a host rock: deepslate variants and overworld blocks below y 0 get deepslate or tuff,
     * nether ores and anything in the nether get netherrack, basalt or blackstone, the end gets
     * end stone, and all else gets stone, andesite, diorite or granite. The source checks come
     * before the environment checks, so a deepslate variant in the nether still gets deepslate or
     * tuff. The choice within each group is hashed from the block key.
     */
    private Material hostReplacement(World.Environment environment, int y, Material source, long blockKey) {
        if (source.name().startsWith("DEEPSLATE_")) {
            return pickMaterial(blockKey, Material.DEEPSLATE, Material.TUFF);
        }

        if (source == Material.ANCIENT_DEBRIS || source == Material.NETHER_GOLD_ORE || source == Material.NETHER_QUARTZ_ORE) {
            return pickMaterial(blockKey, Material.NETHERRACK, Material.BASALT, Material.BLACKSTONE);
        }

        if (environment == World.Environment.NETHER) {
            return pickMaterial(blockKey, Material.NETHERRACK, Material.BASALT, Material.BLACKSTONE);
        }

        if (environment == World.Environment.THE_END) {
            return Material.END_STONE;
        }

        if (y < 0) {
            return pickMaterial(blockKey, Material.DEEPSLATE, Material.TUFF);
        }

        return pickMaterial(blockKey, Material.STONE, Material.ANDESITE, Material.DIORITE, Material.GRANITE);
    }

    /**
     * In the overworld, deepslate variants go to deep and the rest to surface, and an empty list
     * copies the other, so a single kind fills both. Elsewhere everything goes to surface and deep
     * copies it. List.copyOf returns unmodifiable lists.
     */
    private DecoyPalette buildDecoyPalette(Set<Material> hiddenMaterials, World.Environment environment) {
        List<Material> surface = new ArrayList<>();
        List<Material> deep = new ArrayList<>();

        for (Material material : hiddenMaterials) {
            if (!isEnvironmentCompatible(material, environment)) {
                continue;
            }

            if (environment == World.Environment.NORMAL && material.name().startsWith("DEEPSLATE_")) {
                deep.add(material);
            } else {
                surface.add(material);
            }
        }

        if (environment == World.Environment.NORMAL) {
            if (surface.isEmpty()) {
                surface.addAll(deep);
            }
            if (deep.isEmpty()) {
                deep.addAll(surface);
            }
        } else if (deep.isEmpty()) {
            deep.addAll(surface);
        }

        return new DecoyPalette(List.copyOf(surface), List.copyOf(deep));
    }

    /**
     * The nether allows only the three nether ores, the end allows none, and the overworld allows
     * anything but those three; other environments allow all.
     */
    private boolean isEnvironmentCompatible(Material material, World.Environment environment) {
        return switch (environment) {
            case NETHER -> material == Material.ANCIENT_DEBRIS
                    || material == Material.NETHER_GOLD_ORE
                    || material == Material.NETHER_QUARTZ_ORE;
            case THE_END -> false;
            case NORMAL -> material != Material.ANCIENT_DEBRIS
                    && material != Material.NETHER_GOLD_ORE
                    && material != Material.NETHER_QUARTZ_ORE;
            default -> true;
        };
    }

    /**
     * Returns null in the end or when no candidate exists. Overworld blocks below y 0 use the deep
     * list when it has entries; otherwise surface is used, falling back to deep. floorMod keeps
     * the index non-negative when the hash is negative.
     */
    private Material selectDecoyReplacement(
            DecoyPalette palette,
            World.Environment environment,
            int y,
            long blockKey
    ) {
        if (environment == World.Environment.THE_END) {
            return null;
        }

        List<Material> candidates = environment == World.Environment.NORMAL && y < 0 && !palette.deep().isEmpty()
                ? palette.deep()
                : (!palette.surface().isEmpty() ? palette.surface() : palette.deep());

        if (candidates.isEmpty()) {
            return null;
        }

        return candidates.get(Math.floorMod((int) mix64(blockKey), candidates.size()));
    }

    /**
     * Deterministic per world and block: the key is combined with both halves of the world id,
     * with the low half rotated by 17 bits. The top 53 bits of the hash times 2^-53 give a double
     * in [0, 1); chancePercent 5 compares it against 0.05, and zero or a negative chance never
     * camouflages.
     */
    private boolean shouldCamouflage(UUID worldId, long blockKey, double chancePercent) {
        if (chancePercent <= 0.0D) {
            return false;
        }

        long seed = blockKey ^ worldId.getMostSignificantBits() ^ Long.rotateLeft(worldId.getLeastSignificantBits(), 17);
        double roll = (mix64(seed) >>> 11) * 0x1.0p-53;
        return roll < (chancePercent / 100.0D);
    }

    // SplitMix64 finalizer: deterministic hash so the same block always gets the same choice
    private long mix64(long value) {
        long z = value + 0x9E3779B97F4A7C15L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    /**
     * Picks one of the given materials by hashed seed; the int cast keeps the low 32 bits and
     * floorMod keeps the index in range, so the same seed always gives the same material.
     */
    private Material pickMaterial(long seed, Material... materials) {
        return materials[Math.floorMod((int) mix64(seed), materials.length)];
    }

    /**
     * Walks every position in the cube, with y clamped to the world's height, and removes each
     * recorded key it finds, sending the real block. Radius 2 checks 5x5x5 = 125 positions. An
     * emptied chunk set is removed from the map, so a later non-forced scan treats that chunk as
     * unscanned and can mask it again.
     */
    private void revealAroundForPlayer(Player player, UUID worldId, int blockX, int blockY, int blockZ, int radius) {
        PlayerHiddenState state = this.hiddenStateByPlayer.get(player.getUniqueId());
        if (state == null) {
            return;
        }

        Map<Long, Set<Long>> worldChunks = state.hiddenByWorld.get(worldId);
        if (worldChunks == null || worldChunks.isEmpty()) {
            return;
        }

        World world = player.getWorld();
        int minY = world.getMinHeight();
        int maxY = world.getMaxHeight() - 1;

        for (int x = blockX - radius; x <= blockX + radius; x++) {
            for (int y = Math.max(minY, blockY - radius); y <= Math.min(maxY, blockY + radius); y++) {
                for (int z = blockZ - radius; z <= blockZ + radius; z++) {
                    long chunkKey = BlockKeyUtil.chunkKeyFromBlock(x, z);
                    Set<Long> hiddenSet = worldChunks.get(chunkKey);
                    if (hiddenSet == null || hiddenSet.isEmpty()) {
                        continue;
                    }

                    long key = BlockKeyUtil.toBlockKey(x, y, z);
                    if (!hiddenSet.remove(key)) {
                        continue;
                    }

                    sendRealBlock(player, world, key);

                    if (hiddenSet.isEmpty()) {
                        worldChunks.remove(chunkKey);
                    }
                }
            }
        }
    }

    /**
     * Reads the current block from the world and sends its data; for blocks in unloaded chunks
     * nothing is sent.
     */
    private void sendRealBlock(Player player, World world, long blockKey) {
        int x = BlockKeyUtil.blockX(blockKey);
        int y = BlockKeyUtil.blockY(blockKey);
        int z = BlockKeyUtil.blockZ(blockKey);

        int chunkX = x >> 4;
        int chunkZ = z >> 4;
        if (!world.isChunkLoaded(chunkX, chunkZ)) {
            return;
        }

        Block block = world.getBlockAt(x, y, z);
        player.sendBlockChange(block.getLocation(), block.getBlockData());
    }

    /**
     * Drops records for chunks whose x or z distance from the player's chunk exceeds keepRadius;
     * no block changes are sent for them.
     */
    private void pruneFarChunks(Player player, UUID worldId, int centerChunkX, int centerChunkZ, int keepRadius) {
        PlayerHiddenState state = this.hiddenStateByPlayer.get(player.getUniqueId());
        if (state == null) {
            return;
        }

        Map<Long, Set<Long>> worldChunks = state.hiddenByWorld.get(worldId);
        if (worldChunks == null || worldChunks.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<Long, Set<Long>>> iterator = worldChunks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, Set<Long>> entry = iterator.next();
            int chunkX = BlockKeyUtil.chunkX(entry.getKey());
            int chunkZ = BlockKeyUtil.chunkZ(entry.getKey());

            if (Math.abs(chunkX - centerChunkX) <= keepRadius && Math.abs(chunkZ - centerChunkZ) <= keepRadius) {
                continue;
            }

            iterator.remove();
        }
    }

    /**
     * The configured scan radius, capped at the server view distance, with the view distance
     * counted as at least 1; scanRadius 8 with view distance 6 gives 6.
     */
    private int resolveScanRadius(PluginSettings settings) {
        return Math.min(settings.scanRadius(), Math.max(1, Bukkit.getViewDistance()));
    }

    /**
     * Per-player map from world id to chunk key to the set of block keys masked for that player.
     */
    private static final class PlayerHiddenState {
        private final Map<UUID, Map<Long, Set<Long>>> hiddenByWorld = new ConcurrentHashMap<>();
    }

    /**
     * Decoy candidates for overworld heights at or above y 0 (surface) and below y 0 (deep).
     */
    private record DecoyPalette(List<Material> surface, List<Material> deep) {
    }

    /**
     * One masked block: its packed position key and the material the client is shown.
     */
    private record MaskEntry(long blockKey, Material replacement) {
    }
}
