/*
 * Keeps an in-memory cache of loaded player profiles, indexed both by UUID and by player name, and
 * ties it to player join and quit events through a storage adapter. When auto-loading is on, a
 * join triggers an asynchronous adapter load whose result is handled on the main thread, where a
 * missing profile is created and saved before both maps are filled. A quit removes the player from
 * both maps, then runs the subclass unload hook and saves the profile asynchronously. The adapter
 * must be set through initialize before any load, save or lookup, because every one of those calls
 * goes through it.
 */
package io.lumine.mythic.bukkit.utils.storage.players;

import com.google.common.collect.Maps;

import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;
import io.lumine.mythic.bukkit.utils.promise.Promise;
import io.lumine.mythic.bukkit.utils.storage.StorageModule;
import io.lumine.mythic.bukkit.utils.storage.events.LumineProfileLoadEvent;
import io.lumine.mythic.bukkit.utils.storage.events.LumineProfileSaveEvent;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.bukkit.entity.Player;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public abstract class PlayerRepository<T extends LuminePlugin, P extends Profile> extends StorageModule<T> implements ProfileRepository<P> {

    /**
     * Both maps are concurrent because adapter callbacks and lookups may touch them off the main
     * thread; they are only ever filled together in loadProfile.
     */
    private final Map<UUID, P> profilesById = Maps.newConcurrentMap();
    private final Map<String, P> profilesByName = Maps.newConcurrentMap();
    private final Class<P> clazz;

    private PlayerStorageAdapter<P> adapter;

    protected boolean autoLoadProfiles = true;

    /**
     * autoLoadProfiles is assigned before initialize because load reads it to decide whether to
     * register the join listener.
     */
    public PlayerRepository(T plugin, Class<P> clazz, PlayerStorageAdapter<P> adapter, boolean autoLoadProfiles) {
        super(plugin);
        this.clazz = clazz;
        this.autoLoadProfiles = autoLoadProfiles;
        initialize(adapter);
    }

    public PlayerRepository(T plugin, Class<P> clazz, PlayerStorageAdapter<P> adapter) {
        super(plugin);
        this.clazz = clazz;
        initialize(adapter);
    }

    /**
     * Leaves the adapter null and registers no listeners; the caller must invoke initialize later
     * before the repository is used.
     */
    public PlayerRepository(T plugin, Class<P> clazz) {
        super(plugin);
        this.clazz = clazz;
    }

    public void initialize(PlayerStorageAdapter<P> adapter) {
        this.adapter = adapter;
        load(plugin);
    }

    @Override
    public void load(T plugin) {
        if (this.autoLoadProfiles) {
            Events.subscribe(PlayerJoinEvent.class).handler(e -> {
                loadProfile(e.getPlayer());
            }).bindWith(this);
        }

        // Runs at MONITOR priority so the profile stays cached while handlers at every earlier
        // priority see the quit.
        Events.subscribe(PlayerQuitEvent.class, EventPriority.MONITOR).handler(e -> {
            UUID uuid = e.getPlayer().getUniqueId();
            // Entries are removed before saving, so the save below works on a profile that lookups
            // can no longer return.
            P profile = this.profilesById.remove(uuid);
            this.profilesByName.remove(e.getPlayer().getName());
            if (profile != null) {
                unloadProfile(profile, e.getPlayer());
                Events.call(new LumineProfileSaveEvent<>(uuid, profile));
                this.adapter.save(uuid, profile);
            }
        }).bindWith(this);
    }

    @Override
    public void unload() {
        // Saves each cached profile on the calling thread and fires no save events, unlike
        // saveAll; the maps are not cleared.
        for (Map.Entry<UUID, P> entry : this.profilesById.entrySet()) {
            UUID uuid = entry.getKey();
            P profile = entry.getValue();
            this.adapter.saveSync(uuid, profile);
        }
    }

    @Override
    public void saveAll() {
        for (Map.Entry<UUID, P> entry : this.profilesById.entrySet()) {
            UUID uuid = entry.getKey();
            P profile = entry.getValue();
            Events.call(new LumineProfileSaveEvent<>(uuid, profile));
            this.adapter.save(uuid, profile);
        }
    }

    public void loadProfile(Player player) {
        loadProfile(player, 0);
    }

    public void loadProfile(Player player, int subProfile) {

        // The adapter load is asynchronous, and thenAcceptSync brings the result back to the main
        // thread before the maps and hooks are touched.
        this.adapter
                .load(player.getUniqueId(), subProfile)
                .thenAcceptSync(maybeProfile -> {
                    // The player may have quit while the load was running; caching the profile
                    // then would leave an entry that no quit handler removes.
                    if (!player.isOnline()) {
                        return;
                    }

                    P profile;
                    if (!maybeProfile.isPresent()) {
                        // A player with no stored profile gets a new one, which is saved right
                        // away so the next lookup finds it.
                        profile = createProfile(player.getUniqueId(), player.getName(), subProfile);
                        Events.call(new LumineProfileSaveEvent<>(profile.getUniqueId(), profile));
                        this.adapter.save(profile.getUniqueId(), profile);
                    } else {
                        profile = maybeProfile.get();
                    }

                    // Keys come from the live player rather than from the profile, so a lookup by
                    // name uses the name at this join.
                    this.profilesById.put(player.getUniqueId(), profile);
                    this.profilesByName.put(player.getName(), profile);

                    initProfile(profile, player);
                    Events.call(new LumineProfileLoadEvent<>(player, profile));
                });
    }

    public abstract P createProfile(UUID uuid, String name, int subProfile);

    public abstract void initProfile(P profile, Player player);
    public abstract void unloadProfile(P profile, Player player);

    @Override
    public P getProfile(Player player) {
        // Unlike the UUID and name lookups, this returns null rather than an empty Optional when
        // the player has no cached profile.
        return this.profilesById.getOrDefault(player.getUniqueId(), null);
    }

    @Override
    public Optional<P> getProfile(UUID uniqueId) {
        return Optional.ofNullable(this.profilesById.getOrDefault(uniqueId, null));
    }

    @Override
    public Optional<P> getProfile(String name) {
        return Optional.ofNullable(this.profilesByName.getOrDefault(name, null));
    }

    @Override
    public Collection<P> getKnownProfiles() {
        // Returns the values view of the concurrent map, so it reflects later loads and quits
        // instead of being a snapshot.
        return this.profilesById.values();
    }

    public Promise<Optional<P>> awaitProfile(Player player) {
        Promise<Optional<P>> promise = Promise.empty();

        UUID uuid = player.getUniqueId();
        if (this.profilesById.containsKey(uuid)) {
            promise.supply(Optional.of(this.profilesById.get(uuid)));
        } else {
            // The listener handles at most one matching event and expires after five seconds; if
            // no load event for this player and profile class arrives by then, this method
            // supplies nothing further.
            Events
                    .subscribe(LumineProfileLoadEvent.class, EventPriority.MONITOR)
                    .expireAfter(1L)
                    .expireAfter(5L, TimeUnit.SECONDS)
                    .filter(e -> e.getPlayer().getUniqueId().equals(player.getUniqueId()))
                    .filter(e -> this.clazz.isInstance(e.getProfile()))
                    .biHandler((h, e) -> {
                        promise.supply(Optional.of((P) e.getProfile()));
                        h.terminate();
                    });

            // Just in case the profile was already loaded before attempting to subscribe to the event
            if (this.profilesById.containsKey(uuid)) {
                promise.supply(Optional.of(this.profilesById.get(uuid)));
            }
        }
        return promise;
    }

    @Override
    public Promise<Optional<P>> lookupProfile(UUID uniqueId, int subProfile) {
        return this.adapter.load(uniqueId, subProfile);
    }

    @Override
    public Promise<Optional<P>> lookupProfile(String name, int subProfile) {
        return this.adapter.loadByName(name, subProfile);
    }

    @Override
    public Collection<P> getAvailableProfiles(UUID uniqueId) {
        // Multiple stored profiles per player are only supported when the profile class implements
        // MultiProfile; otherwise this throws before the adapter is called.
        if (!MultiProfile.class.isAssignableFrom(this.clazz)) throw new IllegalStateException("PlayerRepository must implement MultiProfile to look up profiles");
        else return this.adapter.getAvailableProfiles(uniqueId);
    }

    @Override
    public Collection<P> getAvailableProfiles(String name) {
        if (!MultiProfile.class.isAssignableFrom(this.clazz)) throw new IllegalStateException("PlayerRepository must implement MultiProfile to look up profiles");
        else return this.adapter.getAvailableProfiles(name);
    }

    public PlayerStorageAdapter<P> getAdapter() {
        return adapter;
    }
}
