/*
 * Keeps a profile for each player in a JSON-backed repository under the "data" directory. It
 * clears stat attribute modifiers when a profile is initialized and again when it is unloaded, and
 * fires loaded and quit events. It holds swappable faction and level providers. Once
 * trackPlayerMovement has been called, move events record each player's latest Location; a sync
 * task running every tick turns those into from/to pairs in playerPositions, and quit events
 * remove a player's entries from all three position maps.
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
import java.util.concurrent.atomic.AtomicReference;

import lombok.Data;
import lombok.Getter;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerManager extends PlayerRepository<MythicBukkit, PlayerData> {
    @Getter protected FactionProvider factionProvider = new PermissionFactionProvider();
    @Getter protected PlayerLevelProvider playerLevelProvider = new DefaultPlayerLevelProvider();
    @Getter protected final PlayerCombatTracker combatTracker;
    /**
     * Rebuilt for each tracked player on every tick by samplePlayerMovement.
     */
    @Getter protected Map<UUID, PlayerMovementData> playerPositions = Maps.newConcurrentMap();
    /**
     * Written by move events and read by the tick sampler. The AtomicReference lets the handler
     * swap the value without replacing the map entry.
     */
    private final Map<UUID, AtomicReference<Location>> latestPlayerPositions = Maps.newConcurrentMap();
    /**
     * The previous sample per player, which becomes the "from" of the next sample.
     */
    private final Map<UUID, Location> lastSampledPlayerPositions = Maps.newConcurrentMap();
    private AtomicBoolean trackingPlayerMovement = new AtomicBoolean(false);

    public PlayerManager(MythicBukkit plugin) {
        super(plugin, PlayerData.class);
        JsonPlayerStorageAdapter<MythicBukkit, PlayerData> storageAdapter = new JsonPlayerStorageAdapter<>(plugin, PlayerData.class);
        storageAdapter.setDataDirectory("data");
        this.initialize(storageAdapter);
        this.combatTracker = new PlayerCombatTracker(plugin);
    }

    @Override
    public PlayerData createProfile(UUID id, String name, int subProfileOffset) {
        // The sub-profile offset is not used; one profile is made per id and name.
        return new PlayerData(id, name);
    }

    @Override
    public void initProfile(PlayerData profile, Player player) {
        AbstractPlayer adapted = BukkitAdapter.adapt(player);
        // Modifiers are cleared before initialize, so the profile starts from an unmodified
        // player.
        adapted.clearAllStatAttributeModifiers();
        profile.initialize(adapted);
        Events.call(new MythicPlayerLoadedEvent(player, profile));
    }

    public PlayerData getProfile(AbstractPlayer player) {
        // Converts the adapter back to a Bukkit player and uses the repository lookup.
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
        // getAndSet makes the method idempotent: only the first call subscribes the listeners and
        // starts the task.
        if (trackingPlayerMovement.getAndSet(true)) return;

        // Only remember the latest position per player here; sampling happens on the scheduler.
        Events.subscribe(PlayerMoveEvent.class, EventPriority.MONITOR)
                .filter(event -> !event.isCancelled())
                .handler(event -> {
                    // Falls back to the origin when the event has no destination.
                    Location to = event.getTo() != null ? event.getTo() : event.getFrom();
                    if (to == null) {
                        return;
                    }

                    UUID uuid = event.getPlayer().getUniqueId();
                    AtomicReference<Location> ref = latestPlayerPositions.get(uuid);
                    if (ref == null) {
                        // A plain get covers the common case. computeIfAbsent runs only on a
                        // player's first event, so concurrent first events still share one
                        // reference.
                        ref = latestPlayerPositions.computeIfAbsent(uuid, k -> new AtomicReference<>());
                    }
                    ref.set(to);
                })
                .bindWith(this);

        // Sample the latest positions every tick.
        Schedulers.sync().runRepeating(this::samplePlayerMovement, 0L, 1L);

        Events.subscribe(PlayerQuitEvent.class)
                .handler(event -> {
                    Player player = event.getPlayer();
                    UUID uuid = player.getUniqueId();
                    playerPositions.remove(uuid);
                    latestPlayerPositions.remove(uuid);
                    lastSampledPlayerPositions.remove(uuid);
                })
                .bindWith(this);
    }

    private void samplePlayerMovement() {
        latestPlayerPositions.forEach((uuid, ref) -> {
            Location latestPosition = ref.get();
            if (latestPosition == null) {
                return;
            }

            // Clone so the stored positions do not share the event's Location instance.
            Location to = latestPosition.clone();
            // put returns the previous sample, which is the start of this step.
            Location from = lastSampledPlayerPositions.put(uuid, to);
            if (from == null) {
                // On a player's first sample there is no earlier one, so from equals to. Example:
                // samples at A, then B, then B again give A→A, A→B, B→B.
                from = to.clone();
            }

            // A new record is stored on every tick even when the position has not changed.
            playerPositions.put(uuid, new PlayerMovementData(from, to));
        });
    }

    @Data
    public class PlayerMovementData {
        /**
         * Set when the record is built, which is at sampling time, not when the move event fired.
         */
        private final long lastMovementTime = System.currentTimeMillis();
        private final Location from;
        private final Location to;
    }
}
