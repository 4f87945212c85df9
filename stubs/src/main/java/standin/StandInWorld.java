/* Stand-in for a Minecraft server's world (the server is not rebuilt here): flat layers, kept changes, chunks loaded near players. */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Chunk;
import org.bukkit.ChunkSnapshot;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.persistence.PersistentDataContainer;

/** Heights -64 to 319: DEEPSLATE below y 0, STONE (NETHERRACK in the nether) up to y 63, AIR above. */
final class StandInWorld implements World {
    private static final int MIN_Y = -64;
    private static final int MAX_Y = 320;

    private final StandInServer server;
    private final String name;
    private final Environment environment;
    private final UUID uid;
    private final Map<Long, StandInChunk> chunks = new ConcurrentHashMap<>();

    StandInWorld(StandInServer server, String name, Environment environment) {
        this.server = server;
        this.name = name;
        this.environment = environment;
        this.uid = UUID.nameUUIDFromBytes(("world:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUID() {
        return uid;
    }

    @Override
    public Environment getEnvironment() {
        return environment;
    }

    @Override
    public List<Player> getPlayers() {
        return server.getOnlinePlayers().stream().filter(player -> player.getWorld() == this).map(Player.class::cast).toList();
    }

    @Override
    public boolean isChunkLoaded(int chunkX, int chunkZ) {
        return getChunkAt(chunkX, chunkZ).loaded;
    }

    @Override
    public StandInChunk getChunkAt(int chunkX, int chunkZ) {
        // Unlike Bukkit, whose getChunkAt loads the chunk, this stub only creates a record for it:
        // the chunk stays unloaded and no ChunkLoadEvent fires until loadAround reaches it.
        return chunks.computeIfAbsent(((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL), key -> new StandInChunk(chunkX, chunkZ));
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new StandInBlock(this, x, y, z);
    }

    @Override
    public int getMinHeight() {
        return MIN_Y;
    }

    @Override
    public int getMaxHeight() {
        return MAX_Y;
    }

    @Override
    public boolean createExplosion(Location location, float power) {
        // Only prints a line and returns true: unlike Bukkit, no blocks are broken, no entities
        // are hurt and no event can cancel the explosion.
        server.print("[" + name + "] explosion at " + location.getBlockX() + " " + location.getBlockY() + " "
                + location.getBlockZ() + " power " + power);
        return true;
    }

    Material typeAt(int x, int y, int z) {
        return getChunkAt(x >> 4, z >> 4).typeAt(x & 15, y, z & 15);
    }

    /** Changes a block without any event. */
    void setType(int x, int y, int z, Material type) {
        if (y >= MIN_Y && y < MAX_Y) {
            getChunkAt(x >> 4, z >> 4).changes.put(index(x & 15, y, z & 15), type);
        }
    }

    /** Loads the chunks within view distance of the location, each with a ChunkLoadEvent. */
    void loadAround(Location location) {
        int radius = server.getViewDistance();
        int centerX = location.getBlockX() >> 4;
        int centerZ = location.getBlockZ() >> 4;
        for (int chunkX = centerX - radius; chunkX <= centerX + radius; chunkX++) {
            for (int chunkZ = centerZ - radius; chunkZ <= centerZ + radius; chunkZ++) {
                StandInChunk chunk = getChunkAt(chunkX, chunkZ);
                if (!chunk.loaded) {
                    chunk.loaded = true;
                    server.callEvent(new ChunkLoadEvent(chunk));
                }
            }
        }
    }

    private static int index(int localX, int y, int localZ) {
        return ((y - MIN_Y) << 8) | (localX << 4) | localZ;
    }

    private static Material typeIn(Map<Integer, Material> changes, Environment environment, int localX, int y, int localZ) {
        Material changed = changes.get(index(localX, y, localZ));
        if (changed != null) {
            return changed;
        }
        if (y < MIN_Y || y >= 64) {
            return Material.AIR;
        }
        if (y < 0) {
            return Material.DEEPSLATE;
        }
        return environment == Environment.NETHER ? Material.NETHERRACK : Material.STONE;
    }

    final class StandInChunk implements Chunk {
        private final int x;
        private final int z;
        private final Map<Integer, Material> changes = new ConcurrentHashMap<>();
        private final PersistentDataContainer data = new PersistentDataContainer();
        private volatile boolean loaded;

        private StandInChunk(int x, int z) {
            this.x = x;
            this.z = z;
        }

        @Override
        public int getX() {
            return x;
        }

        @Override
        public int getZ() {
            return z;
        }

        @Override
        public World getWorld() {
            return StandInWorld.this;
        }

        @Override
        public boolean isLoaded() {
            return loaded;
        }

        @Override
        public ChunkSnapshot getChunkSnapshot(boolean includeMaxBlockY, boolean includeBiome, boolean includeBiomeTemp) {
            // The three flags are ignored here, while Bukkit uses them to decide whether height
            // and biome data are captured in the snapshot.
            return new Snapshot(x, z, environment, Map.copyOf(changes));
        }

        @Override
        public PersistentDataContainer getPersistentDataContainer() {
            return data;
        }

        private Material typeAt(int localX, int y, int localZ) {
            return typeIn(changes, environment, localX, y, localZ);
        }
    }

    private record Snapshot(int getX, int getZ, Environment environment, Map<Integer, Material> changes) implements ChunkSnapshot {
        @Override
        public Material getBlockType(int localX, int y, int localZ) {
            return typeIn(changes, environment, localX, y, localZ);
        }
    }

    private record StandInBlock(StandInWorld getWorld, int getX, int getY, int getZ) implements Block {
        @Override
        public Material getType() {
            return getWorld.typeAt(getX, getY, getZ);
        }

        @Override
        public Chunk getChunk() {
            return getWorld.getChunkAt(getX >> 4, getZ >> 4);
        }

        @Override
        public Location getLocation() {
            return new Location(getWorld, getX, getY, getZ);
        }

        @Override
        public BlockData getBlockData() {
            return getType().createBlockData();
        }
    }
}
