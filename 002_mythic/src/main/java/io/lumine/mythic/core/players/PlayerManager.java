/*
 * Loads and unloads per-player PlayerData through the inherited repository, backed by JSON storage
 * under "data". Stat attribute modifiers are cleared on both load and unload, and loaded and quit
 * events are fired. It also holds replaceable faction and level providers and a combat tracker.
 * Movement tracking is optional: once enabled, move events record each player's latest position
 * and a repeating sync task turns these into from/to samples, which are exposed through
 * playerPositions.
 */
package io.lumine.mythic.core.players;

import com.google.common.collect.Maps;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.events.MythicPlayerLoadedEvent;
import io.lumine.mythic.bukkit.events.MythicPlayerQuitEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.storage.players.PlayerRepository;
import io.lumine.mythic.bukkit.utils.storage.players.adapters.file.JsonPlayerStorageAdapter;
import io.lumine.mythic.core.players.factions.FactionProvider;
import io.lumine.mythic.core.players.factions.PermissionFactionProvider;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.Data;
import lombok.Getter;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerManager extends PlayerRepository<MythicBukkit, PlayerData> {

  /**
   * Starts as the permission-based provider and is replaced by registerFactionProvider.
   */
  @Getter
  protected FactionProvider factionProvider = new PermissionFactionProvider();
  @Getter
  protected PlayerLevelProvider playerLevelProvider = new DefaultPlayerLevelProvider();
  @Getter
  protected final PlayerCombatTracker combatTracker;
  @Getter
  protected Map<UUID, PlayerMovementData> playerPositions = Maps.newConcurrentMap();
  /**
   * Latest position seen from move events, written by the listener and read by the sampling task.
   */
  private final Map<UUID, Location> latestPlayerPositions = Maps.newConcurrentMap();
  /**
   * Position used as "to" in the previous sample, which becomes "from" in the next one.
   */
  private final Map<UUID, Location> lastSampledPlayerPositions = Maps.newConcurrentMap();

  private AtomicBoolean trackingPlayerMovement = new AtomicBoolean(false);

  public PlayerManager(MythicBukkit plugin) {
    super(plugin, PlayerData.class);

    JsonPlayerStorageAdapter<MythicBukkit, PlayerData> storageAdapter = new JsonPlayerStorageAdapter<>(plugin, PlayerData.class);
    storageAdapter.setDataDirectory("data");
    // The data directory is set on the adapter before it is passed to initialize.
    initialize(storageAdapter);

    combatTracker = new PlayerCombatTracker(plugin);
  }

  @Override
  public PlayerData createProfile(UUID id, String name, int subProfileOffset) {
    return new PlayerData(id, name);
  }

  @Override
  public void initProfile(PlayerData profile, Player player) {
    AbstractPlayer adapted = BukkitAdapter.adapt(player);
    // Modifiers are cleared before the profile initializes against the player, so the session
    // starts with none.
    adapted.clearAllStatAttributeModifiers();
    profile.initialize(adapted);
    // Fired after initialize, so listeners receive an initialized profile.
    Events.call(new MythicPlayerLoadedEvent(player, profile));
  }

  /**
   * Converts the abstract player to a Bukkit player and uses the inherited lookup.
   */
  public PlayerData getProfile(AbstractPlayer player) {
    return getProfile(BukkitAdapter.adapt(player));
  }

  @Override
  public void unloadProfile(PlayerData profile, Player player) {
    // The quit event is fired before modifiers are cleared, so listeners still see them.
    Events.call(new MythicPlayerQuitEvent(player, profile));
    BukkitAdapter.adapt(player).clearAllStatAttributeModifiers();
  }

  public void registerFactionProvider(FactionProvider provider) {
    this.factionProvider = provider;
  }

  public void registerPlayerLevelProvider(PlayerLevelProvider provider) {
    this.playerLevelProvider = provider;
  }

  public void trackPlayerMovement() {
    // getAndSet lets only the first call register the listeners and task, and later calls,
    // concurrent ones included, do nothing.
    if (!this.trackingPlayerMovement.getAndSet(true)) {
      Events.subscribe(PlayerMoveEvent.class, EventPriority.MONITOR)
          .filter(event -> !event.isCancelled())
          .handler(event -> {
            // When the destination is null the origin is used instead. A copy is stored, so later
            // changes to the event's Location do not alter the recorded one.
            Location to = event.getTo() != null ? event.getTo() : event.getFrom();
            if (to != null) {
              this.latestPlayerPositions.put(event.getPlayer().getUniqueId(), to.clone());
            }
          })
          .bindWith(this);

      // Runs every tick with no initial delay.
      Schedulers.sync().runRepeating(this::samplePlayerMovement, 0L, 1L);

      // All three position maps are cleared for a leaving player so no stale sample survives into
      // a later session.
      Events.subscribe(PlayerQuitEvent.class).handler(event -> {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        this.playerPositions.remove(uuid);
        this.latestPlayerPositions.remove(uuid);
        this.lastSampledPlayerPositions.remove(uuid);
      }).bindWith(this);
    }
  }

  /**
   * For example, if the last sample ended at A and the latest move reached B, this tick stores
   * from A to B. If the player then stops, the next tick stores from B to B. A player's first
   * sample has from equal to to.
   */
  private void samplePlayerMovement() {
    this.latestPlayerPositions.forEach((uuid, latestPosition) -> {
      if (latestPosition == null) {
        return;
      }
      Location to = latestPosition.clone();
      // put returns the previous sample's "to", which becomes this sample's "from".
      Location from = this.lastSampledPlayerPositions.put(uuid, to);
      if (from == null) {
        from = to.clone();
      }
      // A new object is built every tick, so its lastMovementTime is the sampling time even when
      // the player did not move.
      this.playerPositions.put(uuid, new PlayerMovementData(from, to));
    });
  }

  /**
   * Lombok generates getters, equals, hashCode, toString and a constructor taking from and to,
   * while lastMovementTime is set at construction.
   */
  @Data
  public class PlayerMovementData {
    private final long lastMovementTime = System.currentTimeMillis();
    private final Location from, to;
  }
}
