/*
 * Keeps PlayerData profiles in a repository backed by JSON files in a "data" directory, and holds
 * replaceable faction and player-level providers. createProfile builds a bare profile from id and
 * name. initProfile then binds it to the live player and afterwards fires MythicPlayerLoadedEvent,
 * so listeners receive an initialized profile. Movement tracking is opt-in: once
 * trackPlayerMovement is called, event handlers keep each online player's latest from/to positions
 * in a concurrent map and drop the entry when the player quits.
 */
package io.lumine.mythic.core.players;

import com.google.common.collect.Maps;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.events.MythicPlayerLoadedEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.storage.players.PlayerRepository;
import io.lumine.mythic.bukkit.utils.storage.players.adapters.file.JsonPlayerStorageAdapter;
import io.lumine.mythic.core.players.factions.FactionProvider;
import io.lumine.mythic.core.players.factions.PermissionFactionProvider;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import lombok.Data;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerManager extends PlayerRepository<MythicBukkit, PlayerData> {

    /**
     * Defaults used until the register methods below replace them; those methods assign whatever
     * they are given, null included.
     */
    protected FactionProvider factionProvider = new PermissionFactionProvider();
    protected PlayerLevelProvider playerLevelProvider = new DefaultPlayerLevelProvider();
    /**
     * Written by event handlers and read through getPlayerPositions, hence a concurrent map.
     */
    protected Map<UUID, PlayerMovementData> playerPositions = Maps.newConcurrentMap();
    private AtomicBoolean trackingPlayerMovement = new AtomicBoolean(false);
    private ReentrantLock activationLock = new ReentrantLock();

    public PlayerManager(MythicBukkit plugin) {
        super(plugin, PlayerData.class);
        // The data directory is set before initialize so the repository starts with the adapter
        // already pointing at "data".
        JsonPlayerStorageAdapter<MythicBukkit, PlayerData> storageAdapter = new JsonPlayerStorageAdapter<>(plugin, PlayerData.class);
        storageAdapter.setDataDirectory("data");
        this.initialize(storageAdapter);
    }

    @Override
    public PlayerData createProfile(UUID id, String name, int subProfileOffset) {
        // subProfileOffset is ignored; each call returns a new profile holding only the id and
        // name.
        return new PlayerData(id, name);
    }

    @Override
    public void initProfile(PlayerData profile, Player player) {
        // Initializing before firing the event means listeners already see a non-null entity and
        // stat registry.
        profile.initialize(BukkitAdapter.adapt(player));
        Events.call(new MythicPlayerLoadedEvent(player, profile));
    }

    public PlayerData getProfile(AbstractPlayer player) {
        // Converts the abstract player back to a Bukkit player and delegates to the repository's
        // lookup.
        return getProfile(BukkitAdapter.adapt(player));
    }

    @Override
    public void unloadProfile(PlayerData profile, Player player) {

    }

    public void registerFactionProvider(FactionProvider provider) {
        this.factionProvider = provider;
    }

    public void registerPlayerLevelProvider(PlayerLevelProvider provider) {
        this.playerLevelProvider = provider;
    }


    /**
     * Begin tracking player movement.<br>
     * Movement data is only recorded once this has been called.
     */
    public void trackPlayerMovement() {
        // getAndSet returns the previous value, so only the first caller sees false and
        // subscribes, even with concurrent callers, and the flag is never reset. The move handler
        // runs at MONITOR priority and skips cancelled events, so each stored entry reflects the
        // player's last move that went through and replaces the one before.
        if (!trackingPlayerMovement.getAndSet(true)) {
            // Track player movement
            Events.subscribe(PlayerMoveEvent.class, EventPriority.MONITOR)
                    .filter(event -> !event.isCancelled())
                    .handler(event -> playerPositions.put(
                            event.getPlayer().getUniqueId(),
                            new PlayerMovementData(event.getFrom(), event.getTo())
                    ))
                    .bindWith(this);
            // Clear player movement data when they quit
            Events.subscribe(PlayerQuitEvent.class)
                    .handler(event -> {
                        final Player player = event.getPlayer();
                        final UUID uuid = player.getUniqueId();
                        // Without this removal, entries for players who left would stay in the
                        // map; the next move after rejoining creates a fresh one.
                        playerPositions.remove(uuid);
                    }).bindWith(this);
        }
    }

    public FactionProvider getFactionProvider() {
        return factionProvider;
    }

    public PlayerLevelProvider getPlayerLevelProvider() {
        return playerLevelProvider;
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<UUID, PlayerMovementData> getPlayerPositions() {
        return playerPositions;
    }

    @Data
    public class PlayerMovementData {
        /**
         * Records the time the instance was built, which is when the move event was handled.
         */
        private final long lastMovementTime = System.currentTimeMillis();
        private final Location from;
        private final Location to;
    }

}
