// Stand-in for the server API (Server): an in-memory server. StubServer.create() makes one, sets it in
// Bukkit and adds the world "world"; tick() advances it one tick (scheduler, world time, entities);
// addPlayer/removePlayer let players join and leave.
package io.lumine.stub.server;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.UnsafeValues;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.Command;
import org.bukkit.command.CommandException;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.SimpleServicesManager;
import org.bukkit.profile.PlayerProfile;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;

/**
 * Runs the server in memory for code that calls the Bukkit and Paper API, keeping worlds, online
 * players and known offline players in insertion-ordered maps. The three Paper scheduler getters
 * all return one object, which is built on the same scheduler. New players spawn in the first
 * world that was added. The offline record made at a player's first join keeps the first-played
 * time and the op flag, and removePlayer writes op and last-played time back into it, so a later
 * addPlayer with the same name restores them.
 */
public class StubServer implements Server {

    public static final String MINECRAFT_VERSION = "1.21.8";

    private final Logger logger = createLogger();
    private final StubScheduler scheduler = new StubScheduler(logger);
    private final StubPluginManager pluginManager = new StubPluginManager(this);
    private final SimpleCommandMap commandMap = new SimpleCommandMap(this);
    private final StubConsoleSender console = new StubConsoleSender(this);
    private final StubItemFactory itemFactory = new StubItemFactory();
    private final SimpleServicesManager servicesManager = new SimpleServicesManager();
    private final StubUnsafeValues unsafe = new StubUnsafeValues();
    private final StubRegionSchedulers regionSchedulers = new StubRegionSchedulers(scheduler);
    private final Map<String, StubWorld> worlds = new LinkedHashMap<>();
    private final Map<UUID, StubPlayer> players = new LinkedHashMap<>();
    private final Map<UUID, StubOfflinePlayer> offlinePlayers = new LinkedHashMap<>();
    /**
     * The thread counted as the main thread is the one that built the server, until tick() or
     * setPrimaryThread replaces it, so isPrimaryThread is true only on that thread.
     */
    private volatile Thread primaryThread = Thread.currentThread();
    private volatile boolean stopping;

    /** Makes a server, sets it in Bukkit and adds the default world "world". */
    public static StubServer create() {
        StubServer server = new StubServer();
        Bukkit.setServer(server);
        server.addWorld("world");
        return server;
    }

    private static Logger createLogger() {
        Logger logger = Logger.getLogger("Minecraft");
        logger.setUseParentHandlers(false);
        for (Handler handler : logger.getHandlers()) {
            logger.removeHandler(handler);
        }
        Formatter formatter = new Formatter() {
            private final SimpleDateFormat date = new SimpleDateFormat("HH:mm:ss");

            @Override
            public String format(LogRecord record) {
                StringBuilder sb = new StringBuilder();
                sb.append('[').append(date.format(new Date(record.getMillis()))).append(' ').append(record.getLevel().getName()).append("]: ")
                        .append(ChatColor.stripColor(formatMessage(record))).append('\n');
                if (record.getThrown() != null) {
                    java.io.StringWriter writer = new java.io.StringWriter();
                    record.getThrown().printStackTrace(new java.io.PrintWriter(writer));
                    sb.append(writer);
                }
                return sb.toString();
            }
        };
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (isLoggable(record)) {
                    System.out.print(formatter.format(record));
                }
            }

            @Override
            public void flush() {
                System.out.flush();
            }

            @Override
            public void close() {
            }
        };
        handler.setLevel(Level.ALL);
        logger.addHandler(handler);
        return logger;
    }

    // ---- driving the stand-in

    /** Advances the server one tick: runs due tasks, advances world time and entity ages. */
    public void tick() {
        primaryThread = Thread.currentThread();
        scheduler.tick();
        for (StubWorld world : worlds.values()) {
            world.tick();
            for (Entity entity : world.getEntities()) {
                if (entity instanceof StubEntity) {
                    ((StubEntity) entity).tick();
                }
            }
        }
    }

    /** Makes (or returns) the normal world of that name. */
    public StubWorld addWorld(String name) {
        return addWorld(name, World.Environment.NORMAL);
    }

    public StubWorld addWorld(String name, World.Environment environment) {
        return worlds.computeIfAbsent(name, n -> new StubWorld(this, n, environment));
    }

    /** A player joins: made at the first world's spawn, the chunks around him loaded, PlayerJoinEvent fired, join message broadcast. */
    public StubPlayer addPlayer(String name) {
        OfflinePlayer known = getOfflinePlayer(name);
        StubOfflinePlayer record = offlinePlayers.get(known.getUniqueId());
        boolean playedBefore = record != null;
        long now = System.currentTimeMillis();
        if (record == null) {
            record = new StubOfflinePlayer(this, known.getUniqueId(), name, now);
            offlinePlayers.put(record.getUniqueId(), record);
        }
        World world = getWorlds().isEmpty() ? addWorld("world") : getWorlds().get(0);
        StubPlayer player = new StubPlayer(this, name, record.getUniqueId(), world.getSpawnLocation(), record.firstPlayed, playedBefore);
        player.setOp(record.op);
        synchronized (players) {
            players.put(player.getUniqueId(), player);
        }
        ((StubWorld) world).addEntity(player);
        ((StubWorld) world).loadChunksAround(player.getLocation());
        PlayerJoinEvent event = new PlayerJoinEvent(player, ChatColor.YELLOW + name + " joined the game");
        pluginManager.callEvent(event);
        if (event.getJoinMessage() != null && !event.getJoinMessage().isEmpty()) {
            broadcastMessage(event.getJoinMessage());
        }
        return player;
    }

    /** A player leaves: PlayerQuitEvent fired, quit message broadcast, the player removed. */
    public void removePlayer(Player player, String reason) {
        StubPlayer stub = (StubPlayer) player;
        if (!stub.isOnline()) {
            return;
        }
        stub.closeInventory(InventoryCloseEvent.Reason.DISCONNECT);
        PlayerQuitEvent event = new PlayerQuitEvent(player, ChatColor.YELLOW + player.getName() + " left the game");
        pluginManager.callEvent(event);
        synchronized (players) {
            players.remove(player.getUniqueId());
        }
        ((StubWorld) player.getWorld()).removeEntity(player);
        stub.setOnline(false);
        StubOfflinePlayer record = offlinePlayers.get(player.getUniqueId());
        if (record != null) {
            record.lastPlayed = System.currentTimeMillis();
            record.op = player.isOp();
        }
        if (reason != null) {
            logger.info(player.getName() + " lost connection: " + reason);
        }
        if (event.getQuitMessage() != null && !event.getQuitMessage().isEmpty()) {
            broadcastMessage(event.getQuitMessage());
        }
    }

    public void setPrimaryThread(Thread thread) {
        this.primaryThread = thread;
    }

    // ---- Server

    @Override
    public String getName() {
        return "StubServer";
    }

    @Override
    public String getVersion() {
        return "stub (MC: " + MINECRAFT_VERSION + ")";
    }

    @Override
    public String getBukkitVersion() {
        return MINECRAFT_VERSION + "-R0.1-SNAPSHOT";
    }

    @Override
    public String getMinecraftVersion() {
        return MINECRAFT_VERSION;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        synchronized (players) {
            return Collections.unmodifiableList(new ArrayList<>(players.values()));
        }
    }

    /**
     * Fixed at 20 here, like the port, address, view distance and simulation distance below; the
     * server reads these from its configuration.
     */
    @Override
    public int getMaxPlayers() {
        return 20;
    }

    @Override
    public int getPort() {
        return 25565;
    }

    @Override
    public String getIp() {
        return "";
    }

    @Override
    public int getViewDistance() {
        return 10;
    }

    @Override
    public int getSimulationDistance() {
        return 10;
    }

    @Override
    public File getWorldContainer() {
        return new File(".");
    }

    @Override
    public StubPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public StubScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public GlobalRegionScheduler getGlobalRegionScheduler() {
        return regionSchedulers;
    }

    @Override
    public RegionScheduler getRegionScheduler() {
        return regionSchedulers;
    }

    @Override
    public AsyncScheduler getAsyncScheduler() {
        return regionSchedulers;
    }

    @Override
    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    @Override
    public World getWorld(String name) {
        return worlds.get(name);
    }

    @Override
    public World getWorld(UUID uid) {
        for (StubWorld world : worlds.values()) {
            if (world.getUID().equals(uid)) {
                return world;
            }
        }
        return null;
    }

    @Override
    public Player getPlayer(String name) {
        Player found = getPlayerExact(name);
        if (found != null) {
            return found;
        }
        String lowerName = name.toLowerCase(Locale.ROOT);
        int delta = Integer.MAX_VALUE;
        for (Player player : getOnlinePlayers()) {
            if (player.getName().toLowerCase(Locale.ROOT).startsWith(lowerName)) {
                int curDelta = Math.abs(player.getName().length() - lowerName.length());
                if (curDelta < delta) {
                    found = player;
                    delta = curDelta;
                }
                if (curDelta == 0) {
                    break;
                }
            }
        }
        return found;
    }

    @Override
    public Player getPlayerExact(String name) {
        for (Player player : getOnlinePlayers()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    @Override
    public Player getPlayer(UUID id) {
        synchronized (players) {
            return players.get(id);
        }
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player online = getPlayerExact(name);
        if (online != null) {
            return online;
        }
        for (StubOfflinePlayer known : offlinePlayers.values()) {
            if (known.getName() != null && known.getName().equalsIgnoreCase(name)) {
                return known;
            }
        }
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return new StubOfflinePlayer(this, uuid, name, 0);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player online = getPlayer(id);
        if (online != null) {
            return online;
        }
        StubOfflinePlayer known = offlinePlayers.get(id);
        return known != null ? known : new StubOfflinePlayer(this, id, null, 0);
    }

    @Override
    public OfflinePlayer[] getOfflinePlayers() {
        return offlinePlayers.values().toArray(new OfflinePlayer[0]);
    }

    @Override
    public Entity getEntity(UUID uuid) {
        for (StubWorld world : worlds.values()) {
            Entity entity = world.getEntity(uuid);
            if (entity != null) {
                return entity;
            }
        }
        return null;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        Command command = commandMap.getCommand(name);
        return command instanceof PluginCommand ? (PluginCommand) command : null;
    }

    @Override
    public CommandMap getCommandMap() {
        return commandMap;
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) throws CommandException {
        if (commandMap.dispatch(sender, commandLine)) {
            return true;
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public int broadcastMessage(String message) {
        int count = 0;
        for (Player player : getOnlinePlayers()) {
            player.sendMessage(message);
            count++;
        }
        console.sendMessage(message);
        return count + 1;
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == primaryThread;
    }

    @Override
    public boolean isOwnedByCurrentRegion(Location location) {
        return isPrimaryThread();
    }

    @Override
    public boolean isOwnedByCurrentRegion(Entity entity) {
        return isPrimaryThread();
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, InventoryType type) {
        return createInventory(owner, type, null);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, InventoryType type, String title) {
        if (!type.isCreatable()) {
            throw new IllegalArgumentException("Cannot open an inventory of type " + type);
        }
        return new StubInventory(owner, type, type.getDefaultSize(), title);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size) {
        return createInventory(owner, size, null);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Chests must have a size that is a multiple of 9, between 9 and 54 slots (got " + size + ")");
        }
        return new StubInventory(owner, InventoryType.CHEST, size, title);
    }

    @Override
    public ItemFactory getItemFactory() {
        return itemFactory;
    }

    @Override
    public org.bukkit.entity.EntityFactory getEntityFactory() {
        return new StubEntityFactory();
    }

    @Override
    public UnsafeValues getUnsafe() {
        return unsafe;
    }

    @Override
    public PlayerProfile createPlayerProfile(UUID uniqueId, String name) {
        return new StubPlayerProfile(uniqueId, name);
    }

    @Override
    public PlayerProfile createPlayerProfile(UUID uniqueId) {
        return new StubPlayerProfile(uniqueId, null);
    }

    @Override
    public PlayerProfile createPlayerProfile(String name) {
        return new StubPlayerProfile(null, name);
    }

    @Override
    public BlockData createBlockData(Material material) {
        if (!material.isBlock()) {
            throw new IllegalArgumentException(material + " is not a block");
        }
        return new StubBlockData(material);
    }

    @Override
    public BlockData createBlockData(String data) {
        return StubBlockData.parse(data);
    }

    @Override
    public double[] getTPS() {
        // Always a full 20 for each average, where the server measures its real tick rate.
        return new double[] {20, 20, 20};
    }

    @Override
    public int getCurrentTick() {
        return (int) scheduler.getCurrentTick();
    }

    @Override
    public boolean isStopping() {
        return stopping;
    }

    @Override
    public void shutdown() {
        if (stopping) {
            return;
        }
        stopping = true;
        for (Player player : getOnlinePlayers()) {
            player.kickPlayer("Server closed");
        }
        pluginManager.disablePlugins();
        scheduler.shutdown();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends org.bukkit.Keyed> org.bukkit.Tag<T> getTag(String registry, org.bukkit.NamespacedKey tag, Class<T> clazz) {
        // Only Material tags are looked up here, and any other class gives null, though the server
        // also keeps tags for other registries such as entity types and fluids.
        if (clazz != Material.class) {
            return null;
        }
        return (org.bukkit.Tag<T>) StubTag.find(registry, tag);
    }

    private final StubScoreboard.Manager scoreboardManager = new StubScoreboard.Manager();

    @Override
    public org.bukkit.scoreboard.ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }

    @Override
    public com.destroystokyo.paper.profile.PlayerProfile createProfile(UUID uuid, String name) {
        if (uuid != null && (name == null || name.isEmpty())) {
            Player online = getPlayer(uuid);
            if (online != null) {
                name = online.getName();
            }
        }
        return new StubPlayerProfile(uuid, name);
    }

    @Override
    public com.destroystokyo.paper.profile.PlayerProfile createProfileExact(UUID uuid, String name) {
        return new StubPlayerProfile(uuid, name);
    }

    @Override
    public org.bukkit.inventory.Merchant createMerchant(net.kyori.adventure.text.Component title) {
        return new StubMerchant(title);
    }

    @Override
    public org.bukkit.inventory.Merchant createMerchant(String title) {
        return new StubMerchant(title == null ? null : net.kyori.adventure.text.Component.text(title));
    }


    /** The plain selectors: @a, @p, @r, @e (with an optional [type=...]), @s, or a player's name. */
    @Override
    public List<Entity> selectEntities(CommandSender sender, String selector) {
        List<Entity> result = new ArrayList<>();
        String sel = selector == null ? "" : selector.trim();
        String base = sel.contains("[") ? sel.substring(0, sel.indexOf('[')) : sel;
        String type = null;
        // Only the type argument is read, and a leading ! is dropped, so type=!zombie selects
        // zombies. Other bracket arguments such as distance, limit or sort are ignored, unlike
        // vanilla selectors.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("type=!?(?:minecraft:)?([a-z_]+)").matcher(sel);
        if (m.find()) {
            type = m.group(1);
        }
        org.bukkit.Location origin = sender instanceof Entity ? ((Entity) sender).getLocation() : null;
        switch (base) {
            case "@a":
                result.addAll(getOnlinePlayers());
                break;
            case "@s":
                if (sender instanceof Entity) {
                    result.add((Entity) sender);
                }
                break;
            case "@p":
            case "@r": {
                List<Player> players = new ArrayList<>(getOnlinePlayers());
                if (!players.isEmpty()) {
                    if (base.equals("@r")) {
                        result.add(players.get(java.util.concurrent.ThreadLocalRandom.current().nextInt(players.size())));
                    } else {
                        Player nearest = players.get(0);
                        if (origin != null) {
                            for (Player p : players) {
                                if (p.getWorld() == origin.getWorld() && (nearest.getWorld() != origin.getWorld()
                                        || p.getLocation().distanceSquared(origin) < nearest.getLocation().distanceSquared(origin))) {
                                    nearest = p;
                                }
                            }
                        }
                        result.add(nearest);
                    }
                }
                break;
            }
            case "@e":
                for (World world : getWorlds()) {
                    for (Entity entity : world.getEntities()) {
                        if (type == null || entity.getType().name().equalsIgnoreCase(type)) {
                            result.add(entity);
                        }
                    }
                }
                break;
            default:
                // Any other selector that starts with @ throws. A bare name gives that online
                // player or an empty list, and a UUID string is not resolved, although vanilla
                // entity arguments accept UUIDs.
                if (base.startsWith("@")) {
                    throw new IllegalArgumentException("Unknown selector " + selector);
                }
                Player player = getPlayerExact(base);
                if (player != null) {
                    result.add(player);
                }
        }
        return result;
    }

    /** The vanilla defaults of bukkit.yml. */
    @Override
    public int getSpawnLimit(org.bukkit.entity.SpawnCategory spawnCategory) {
        switch (spawnCategory.name()) {
            case "MONSTER": return 70;
            case "ANIMAL": return 10;
            case "WATER_ANIMAL": return 5;
            case "WATER_AMBIENT": return 20;
            case "WATER_UNDERGROUND_CREATURE": return 5;
            case "AMBIENT": return 15;
            case "AXOLOTL": return 5;
            default: return -1;
        }
    }

    @Override
    public int getTicksPerSpawns(org.bukkit.entity.SpawnCategory spawnCategory) {
        switch (spawnCategory.name()) {
            case "MONSTER": return 1;
            case "ANIMAL": return 400;
            case "MISC": return -1;
            default: return 1;
        }
    }
}
