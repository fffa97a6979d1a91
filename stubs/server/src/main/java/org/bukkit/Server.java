// Stand-in for the server API (org.bukkit.Server): the running server: players, worlds, plugins,
// scheduler, commands and factories.
package org.bukkit;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandException;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.scheduler.BukkitScheduler;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;

public interface Server {

    String getName();

    String getVersion();

    String getBukkitVersion();

    String getMinecraftVersion();

    Collection<? extends Player> getOnlinePlayers();

    int getMaxPlayers();

    int getPort();

    String getIp();

    int getViewDistance();

    int getSimulationDistance();

    File getWorldContainer();

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    ServicesManager getServicesManager();

    GlobalRegionScheduler getGlobalRegionScheduler();

    RegionScheduler getRegionScheduler();

    AsyncScheduler getAsyncScheduler();

    List<World> getWorlds();

    World getWorld(String name);

    World getWorld(UUID uid);

    Player getPlayer(String name);

    Player getPlayerExact(String name);

    Player getPlayer(UUID id);

    OfflinePlayer getOfflinePlayer(String name);

    OfflinePlayer getOfflinePlayer(UUID id);

    OfflinePlayer[] getOfflinePlayers();

    Entity getEntity(UUID uuid);

    Logger getLogger();

    PluginCommand getPluginCommand(String name);

    CommandMap getCommandMap();

    boolean dispatchCommand(CommandSender sender, String commandLine) throws CommandException;

    ConsoleCommandSender getConsoleSender();

    int broadcastMessage(String message);

    boolean isPrimaryThread();

    boolean isOwnedByCurrentRegion(Location location);

    boolean isOwnedByCurrentRegion(Entity entity);

    Inventory createInventory(InventoryHolder owner, InventoryType type);

    Inventory createInventory(InventoryHolder owner, InventoryType type, String title);

    Inventory createInventory(InventoryHolder owner, int size) throws IllegalArgumentException;

    Inventory createInventory(InventoryHolder owner, int size, String title) throws IllegalArgumentException;

    ItemFactory getItemFactory();

    UnsafeValues getUnsafe();

    org.bukkit.entity.EntityFactory getEntityFactory();

    PlayerProfile createPlayerProfile(UUID uniqueId, String name);

    PlayerProfile createPlayerProfile(UUID uniqueId);

    PlayerProfile createPlayerProfile(String name);

    BlockData createBlockData(Material material);

    BlockData createBlockData(String data) throws IllegalArgumentException;

    double[] getTPS();

    int getCurrentTick();

    boolean isStopping();

    void shutdown();

    <T extends Keyed> Tag<T> getTag(String registry, NamespacedKey tag, Class<T> clazz);

    org.bukkit.scoreboard.ScoreboardManager getScoreboardManager();

    com.destroystokyo.paper.profile.PlayerProfile createProfile(java.util.UUID uuid, String name);

    com.destroystokyo.paper.profile.PlayerProfile createProfileExact(java.util.UUID uuid, String name);

    org.bukkit.inventory.Merchant createMerchant(net.kyori.adventure.text.Component title);

    org.bukkit.inventory.Merchant createMerchant(String title);


    List<Entity> selectEntities(CommandSender sender, String selector) throws IllegalArgumentException;

    int getSpawnLimit(org.bukkit.entity.SpawnCategory spawnCategory);

    int getTicksPerSpawns(org.bukkit.entity.SpawnCategory spawnCategory);
}
