/*
 * Stand-in for a Paper Minecraft server (the server is not rebuilt here): it loads one plugin jar as a server would,
 * holds two flat worlds and the players typed at its console, fires the events the plugin listens to, and prints
 * what the plugin sends. Run: java -jar stubs/target/standin-server.jar <plugin.jar>, then type console lines.
 */
package standin;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer implements Server, PluginManager {
    private final Path workDir;
    private final ClassLoader pluginLoader;
    private final PrintStream out;
    private final List<String> printed = new ArrayList<>();
    private final Thread mainThread = Thread.currentThread();
    private final StandInScheduler scheduler = new StandInScheduler(this);
    private final int viewDistance = Integer.getInteger("standin.view-distance", 3);
    private final Map<String, StandInWorld> worlds = new LinkedHashMap<>();
    private final List<StandInPlayer> online = new CopyOnWriteArrayList<>();
    private final Map<UUID, String> knownNames = new ConcurrentHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final Map<String, Set<String>> grants = new ConcurrentHashMap<>();
    private final List<RegisteredHandler> handlers = new ArrayList<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        @Override
        public void sendMessage(String message) {
            print(message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };
    private JavaPlugin plugin;

    /** A server in workDir whose plugin (plugin.yml, classes, config.yml) comes from pluginLoader. */
    public StandInServer(Path workDir, ClassLoader pluginLoader, PrintStream out) {
        this.workDir = workDir;
        this.pluginLoader = pluginLoader;
        this.out = out;
        worlds.put("world", new StandInWorld(this, "world", World.Environment.NORMAL));
        worlds.put("world_nether", new StandInWorld(this, "world_nether", World.Environment.NETHER));
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: java -jar standin-server.jar <plugin.jar>");
            System.exit(2);
        }
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        URLClassLoader loader = new URLClassLoader(new URL[]{Path.of(args[0]).toUri().toURL()}, StandInServer.class.getClassLoader());
        StandInServer server = new StandInServer(Path.of("").toAbsolutePath(), loader, out);
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            server.line(line);
        }
        server.stop();
    }

    /** Loads the plugin as plugin.yml describes it, enables it, and answers what that printed. */
    public List<String> start() throws Exception {
        Bukkit.setServer(this);
        Map<String, Object> description;
        try (InputStream in = pluginLoader.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IllegalStateException("no plugin.yml in the plugin");
            }
            description = new Yaml().load(in);
        }
        String name = String.valueOf(description.get("name"));
        section(description, "commands").keySet().forEach(command -> commands.put(command.toLowerCase(Locale.ROOT), new PluginCommand(command)));
        section(description, "permissions").forEach((permission, entry) ->
                permissionDefaults.put(permission, entry instanceof Map<?, ?> map ? String.valueOf(map.get("default")) : "op"));

        plugin = (JavaPlugin) Class.forName(String.valueOf(description.get("main")), true, pluginLoader).getDeclaredConstructor().newInstance();
        plugin.init(this, new PluginDescriptionFile(name, String.valueOf(description.get("version"))),
                workDir.resolve("plugins").resolve(name), pluginLoader, logger(name));
        plugin.onEnable();
        scheduler.runUntilIdle();
        synchronized (printed) {
            return List.copyOf(printed);
        }
    }

    public void stop() {
        plugin.onDisable();
        scheduler.shutdown();
        Bukkit.setServer(null);
    }

    /** Carries out one console line, ticks until its work is done, and answers what it printed. */
    public synchronized List<String> line(String raw) {
        int from;
        synchronized (printed) {
            from = printed.size();
        }
        try {
            handle(raw);
            scheduler.runUntilIdle();
        } catch (RuntimeException exception) {
            report(raw.trim(), exception);
        }
        synchronized (printed) {
            return List.copyOf(printed.subList(from, printed.size()));
        }
    }

    private void handle(String raw) {
        String[] words = raw.trim().split("\\s+");
        switch (words[0]) {
            case "" -> {
            }
            case "join" -> join(words[1], words.length > 2 && words[2].equals("op"));
            case "perm" -> grants.computeIfAbsent(words[1].toLowerCase(Locale.ROOT), name -> ConcurrentHashMap.newKeySet()).add(words[2]);
            case "quit" -> quit(player(words[1]));
            case "gamemode" -> player(words[1]).setGameMode(GameMode.valueOf(words[2].toUpperCase(Locale.ROOT)));
            case "move" -> move(player(words[1]), new Location(words.length > 5 ? world(words[5]) : player(words[1]).getWorld(),
                    Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])));
            case "set" -> world(words.length > 5 ? words[5] : "world").setType(
                    Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]), material(words[4]));
            case "break" -> breakBlock(player(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]));
            case "place" -> place(player(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]), material(words[5]));
            case "as" -> dispatchCommand(player(words[1]), rest(raw));
            case "tab" -> tab(player(words[1]), rest(raw));
            case "click" -> click(player(words[1]), Integer.parseInt(words[2]),
                    words.length > 3 ? ClickType.valueOf(words[3].toUpperCase(Locale.ROOT)) : ClickType.LEFT);
            default -> dispatchCommand(console, raw.trim());
        }
    }

    private void join(String name, boolean op) {
        if (getPlayerExact(name) != null) {
            throw new IllegalArgumentException(name + " is online already");
        }
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        StandInPlayer player = new StandInPlayer(this, name, id, op, new Location(worlds.get("world"), 0, 64, 0));
        knownNames.put(id, name);
        ((StandInWorld) player.getWorld()).loadAround(player.getLocation());
        online.add(player);
        callEvent(new PlayerJoinEvent(player));
    }

    private void quit(StandInPlayer player) {
        callEvent(new PlayerQuitEvent(player));
        online.remove(player);
        player.disconnect();
    }

    private void move(StandInPlayer player, Location to) {
        Location from = player.getLocation();
        PlayerMoveEvent event = new PlayerMoveEvent(player, from, to);
        callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        player.setLocation(to);
        ((StandInWorld) to.getWorld()).loadAround(to);
        // A change of world here fires only PlayerMoveEvent and then PlayerChangedWorldEvent; on
        // Paper a world change comes through a teleport, which fires PlayerTeleportEvent instead
        // of a plain move.
        if (to.getWorld() != from.getWorld()) {
            callEvent(new PlayerChangedWorldEvent(player, from.getWorld()));
        }
    }

    private void breakBlock(StandInPlayer player, int x, int y, int z) {
        Block block = player.getWorld().getBlockAt(x, y, z);
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        callEvent(event);
        if (!event.isCancelled()) {
            ((StandInWorld) block.getWorld()).setType(x, y, z, Material.AIR);
        }
    }

    private void place(StandInPlayer player, int x, int y, int z, Material type) {
        StandInWorld world = (StandInWorld) player.getWorld();
        Material previous = world.typeAt(x, y, z);
        world.setType(x, y, z, type);
        BlockPlaceEvent event = new BlockPlaceEvent(world.getBlockAt(x, y, z), player);
        callEvent(event);
        if (event.isCancelled()) {
            world.setType(x, y, z, previous);
        }
    }

    private void tab(StandInPlayer player, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        // With no completer this offers nothing, while Paper's PluginCommand falls back to the
        // names of online players.
        List<String> completions = command == null || command.getTabCompleter() == null
                ? List.of()
                : command.getTabCompleter().onTabComplete(player, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        print("[tab] " + String.join(", ", completions));
    }

    private void click(StandInPlayer player, int slot, ClickType click) {
        InventoryView view = player.openView();
        if (view == null) {
            throw new IllegalArgumentException(player.getName() + " has no inventory open");
        }
        Inventory inventory = view.getTopInventory();
        // Slots beyond the top inventory count as empty here, while in a real view the raw slots
        // go on into the player's own inventory.
        ItemStack current = slot >= 0 && slot < inventory.getSize() ? inventory.getItem(slot) : null;
        InventoryClickEvent event = new InventoryClickEvent(view, player, slot, click, current);
        callEvent(event);
        if (!event.isCancelled() && current != null) {
            inventory.setItem(slot, null);
            print("[" + player.getName() + "] takes " + current.getType() + " from slot " + slot);
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        for (Method method : listener.getClass().getDeclaredMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                handlers.add(new RegisteredHandler(listener, method, annotation));
            }
        }
        handlers.sort(Comparator.comparing(handler -> handler.annotation().priority()));
    }

    @Override
    public void callEvent(Event event) {
        // Events may be fired from any thread here, while Paper throws IllegalStateException when
        // a synchronous event is fired off the main thread.
        for (RegisteredHandler handler : handlers) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)
                    || handler.annotation().ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled()) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException exception) {
                report("could not pass " + event.getClass().getSimpleName() + " to " + handler.listener().getClass().getSimpleName(), exception.getCause());
            } catch (IllegalAccessException exception) {
                throw new IllegalStateException(exception);
            }
        }
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugin != null && plugin.getName().equalsIgnoreCase(name) ? plugin : null;
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        // An unknown command is only printed and answers true here, while Paper tells the sender
        // it is unknown and answers false.
        if (command == null || command.getExecutor() == null) {
            print("[server] ran: " + commandLine.trim());
            return true;
        }
        return command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(online);
    }

    @Override
    public Player getPlayer(UUID id) {
        return online.stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public Player getPlayerExact(String name) {
        return online.stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player player = getPlayerExact(name);
        return player != null ? player : new Profile(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player player = getPlayer(id);
        return player != null ? player : new Profile(knownNames.get(id), id);
    }

    @Override
    public World getWorld(UUID id) {
        return worlds.values().stream().filter(world -> world.getUID().equals(id)).findFirst().orElse(null);
    }

    @Override
    public int getViewDistance() {
        return viewDistance;
    }

    @Override
    public StandInScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public Inventory createInventory(InventoryHolder holder, int size, String title) {
        // Any size is accepted here, while Paper throws IllegalArgumentException unless the size
        // is a multiple of 9 from 9 to 54.
        return new StandInInventory(holder, new ItemStack[size], title);
    }

    /** Granted permissions hold, also for players not online yet; others follow their plugin.yml default. */
    boolean permitted(String playerName, String permission, boolean op) {
        if (grants.getOrDefault(playerName.toLowerCase(Locale.ROOT), Set.of()).contains(permission)) {
            return true;
        }
        // Only "true" and "false" are told apart, so "notop" falls to the default and grants
        // operators, the reverse of Bukkit, where it grants only non-operators.
        return switch (permissionDefaults.getOrDefault(permission, "op")) {
            case "true" -> true;
            case "false" -> false;
            default -> op;
        };
    }

    void print(String line) {
        synchronized (printed) {
            printed.add(line);
            out.println(line);
        }
    }

    void report(String what, Throwable exception) {
        print("[server] ERROR: " + what + ": " + exception);
        exception.printStackTrace();
    }

    private Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print("[" + name + "] " + record.getLevel() + ": " + new SimpleFormatter().formatMessage(record));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    private StandInPlayer player(String name) {
        StandInPlayer player = (StandInPlayer) getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException("no player online named " + name);
        }
        return player;
    }

    private StandInWorld world(String name) {
        StandInWorld world = worlds.get(name);
        if (world == null) {
            throw new IllegalArgumentException("no world named " + name);
        }
        return world;
    }

    private static Material material(String name) {
        Material material = Material.matchMaterial(name);
        if (material == null) {
            throw new IllegalArgumentException("no material named " + name);
        }
        return material;
    }

    /** The command line after "as <player>" or "tab <player>", trailing space kept. */
    private static String rest(String raw) {
        String[] parts = raw.stripLeading().split("\\s+", 3);
        return parts.length > 2 ? parts[2] : "";
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> section(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value instanceof Map ? (Map<String, Object>) value : Map.of();
    }

    private record RegisteredHandler(Listener listener, Method method, EventHandler annotation) {
    }

    private record Profile(String getName, UUID getUniqueId) implements OfflinePlayer {
    }

    record StandInInventory(InventoryHolder getHolder, ItemStack[] items, String title) implements Inventory {
        @Override
        public int getSize() {
            return items.length;
        }

        @Override
        public ItemStack getItem(int slot) {
            return items[slot];
        }

        @Override
        public void setItem(int slot, ItemStack item) {
            items[slot] = item;
        }
    }
}
