/*
 * Manages player profiles on top of the generic player repository, storing them as JSON under a
 * data directory. When a profile loads it strips the player's stat attribute modifiers,
 * initializes the profile with the adapted player and fires a loaded event; on unload it fires a
 * quit event and strips the modifiers again. It also holds replaceable faction and level providers
 * and, once trackPlayerMovement is called, keeps per-player movement data: move events write the
 * latest location, a per-tick task pairs it with the previous sample, and quitting clears all
 * three maps.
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

    @Getter
    protected FactionProvider factionProvider;
    @Getter
    protected PlayerLevelProvider playerLevelProvider;

    @Getter
    protected Map<UUID, PlayerMovementData> playerPositions;
    /**
     * Latest location reported by a move event, written by the event handler and read by the
     * sampler.
     */
    private final Map<UUID, Location> latestPlayerPositions;
    /**
     * Location used as the target of the previous sample, which becomes the origin of the next
     * one.
     */
    private final Map<UUID, Location> lastSampledPlayerPositions;
    private AtomicBoolean trackingPlayerMovement;

    public PlayerManager(MythicBukkit plugin) {
        super(plugin, PlayerData.class);

        this.factionProvider = new PermissionFactionProvider();
        this.playerLevelProvider = new DefaultPlayerLevelProvider();
        this.playerPositions = Maps.newConcurrentMap();
        this.latestPlayerPositions = Maps.newConcurrentMap();
        this.lastSampledPlayerPositions = Maps.newConcurrentMap();
        this.trackingPlayerMovement = new AtomicBoolean(false);

        // Register storage adapters
        JsonPlayerStorageAdapter<MythicBukkit, PlayerData> storageAdapter = new JsonPlayerStorageAdapter<>(plugin, PlayerData.class);
        storageAdapter.setDataDirectory("data");

        this.initialize(storageAdapter);
    }

    @Override
    public PlayerData createProfile(UUID uuid, String name, int unused) {
        return new PlayerData(uuid, name);
    }

    @Override
    public void initProfile(PlayerData profile, Player player) {
        AbstractPlayer adapted = BukkitAdapter.adapt(player);
        // Leftover modifiers are cleared before initialize builds the profile's new stat registry.
        adapted.clearAllStatAttributeModifiers();
        profile.initialize(adapted);

        Events.call(new MythicPlayerLoadedEvent(player, profile));
    }

    public PlayerData getProfile(AbstractPlayer player) {
        return this.getProfile(BukkitAdapter.adapt(player));
    }

    @Override
    public void unloadProfile(PlayerData profile, Player player) {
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
        // getAndSet makes repeat calls do nothing: only the first call registers the listeners and
        // the sampling task.
        if (trackingPlayerMovement.getAndSet(true)) return;
        // Listens at MONITOR priority and skips cancelled moves, so only moves that went through
        // are recorded; the location is cloned so later changes to the event's object do not alter
        // the stored copy.
        Events.subscribe(PlayerMoveEvent.class, EventPriority.MONITOR)
                .filter(e -> !e.isCancelled())
                .handler(e -> {
                    // Use the event target, falling back to the origin
                    Location to = e.getTo() != null ? e.getTo() : e.getFrom();
                    if (to != null) {
                        this.latestPlayerPositions.put(e.getPlayer().getUniqueId(), to.clone());
                    }
                })
                .bindWith(this);

        // Samples every server tick on the main thread, starting right away.
        Schedulers.sync().runRepeating(this::samplePlayerMovement, 0L, 1L);

        Events.subscribe(PlayerQuitEvent.class).handler(e -> {
            Player player = e.getPlayer();
            UUID uuid = player.getUniqueId();
            this.playerPositions.remove(uuid);
            this.latestPlayerPositions.remove(uuid);
            this.lastSampledPlayerPositions.remove(uuid);
        }).bindWith(this);
    }

    /**
     * Records each player's movement since the previous sample, using the
     * latest known position as the target and the previously sampled one
     * as the origin.
     */
    private void samplePlayerMovement() {
        this.latestPlayerPositions.forEach((uuid, latestPosition) -> {
            if (latestPosition == null) {
                return;
            }
            Location to = latestPosition.clone();
            // put returns the previous sample, which becomes the origin; on a player's first
            // sample there is none, so from equals to. For example, latest L1 gives L1 to L1, a
            // move to L2 gives L1 to L2 on the next tick, and a tick without a move gives L2 to
            // L2.
            Location from = this.lastSampledPlayerPositions.put(uuid, to);
            if (from == null) {
                from = to.clone();
            }
            this.playerPositions.put(uuid, new PlayerMovementData(from, to));
        });
    }

    @Data
    public class PlayerMovementData {
        private final long lastMovementTime;
        private final Location from, to;

        public PlayerMovementData(final Location from, final Location to) {
            // The timestamp is taken when the object is built, that is at each sample, whether or
            // not the player moved.
            this.lastMovementTime = System.currentTimeMillis();
            this.from = from;
            this.to = to;
        }
    }

}
