package io.lumine.mythic.core.skills.cinematic;

import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.events.MythicCinematicEndEvent;
import io.lumine.mythic.bukkit.events.MythicCinematicStartEvent;
import io.lumine.mythic.bukkit.events.MythicReloadEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.plugin.PluginModule;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.logging.MythicLogger;

import java.io.File;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Plugin module that owns the camera-path registry, the per-player cinematic
 * state map, and the disconnect / reload cleanup hooks.
 */
public final class CinematicManager extends PluginModule<MythicBukkit> {

    private CameraPathRegistry registry;
    private ConcurrentHashMap<UUID, CinematicState> active;
    private CameraPathLoader pathLoader;

    public CinematicManager(MythicBukkit plugin) {
        super(plugin);
    }

    @Override
    public void load(MythicBukkit plugin) {
        // Both are created only when missing, so a repeated load keeps the same registry and the
        // states already running.
        if (registry == null) {
            registry = new CameraPathRegistry();
        }
        if (active == null) {
            active = new ConcurrentHashMap<>();
        }
        this.pathLoader = new CameraPathLoader(plugin, registry);
        this.pathLoader.load();

        // Auto-deactivate on disconnect.
        Events.subscribe(PlayerQuitEvent.class)
                .handler(event -> stopWith(event.getPlayer()))
                .bindWith(this);

        // Reload rebuilds the path registry from disk. Player state is left
        // alone — cinematics that started before the reload tick out their
        // remaining frames against the previous path definition.
        Events.subscribe(MythicReloadEvent.class)
                .handler(event -> reload())
                .bindWith(this);

        // On Paper, suppress the self-interaction kick for players that are
        // currently in a cinematic.
        if (ServerVersion.isPaper()) {
            // The cause filter runs before the map lookup, so other kick causes are never
            // cancelled.
            Events.subscribe(PlayerKickEvent.class)
                    .filter(event -> event.getCause() == PlayerKickEvent.Cause.SELF_INTERACTION)
                    .filter(event -> isInCinematic(event.getPlayer().getUniqueId()))
                    .handler(event -> event.setCancelled(true))
                    .bindWith(this);
        }
    }

    @Override
    public void unload() {
        // Drain any leftover cinematic state when the module is disabled.
        // The terminable registry on each CinematicState closes its own task
        // and consumers.
        for (UUID uuid : active.keySet()) {
            // The ConcurrentHashMap key view tolerates stop() removing entries during this loop.
            stop(uuid);
        }
        // This also drops any entry added while the loop ran.
        active.clear();
    }

    public void reload() {
        if (pathLoader != null) {
            pathLoader.load();
        }
    }

    public CameraPathRegistry getRegistry() {
        return registry;
    }

    /**
     * Begin a cinematic on {@code player}. Re-using the same victim while a
     * previous cinematic is active closes the older one first.
     *
     * @param player     target
     * @param path       already-resolved {@link CameraPath}
     * @param maxDuration hard duration cap (the larger of path length and
     *                   this value is used)
     * @param freezePlayer whether to flip invulnerable + zero walk/fly speed
     * @param mode       TELEPORT or DISPLAY (DISPLAY needs the packet shim)
     * @param onStartSkill optional Skill to fire when the cinematic begins
     * @param onEndSkill   optional Skill to fire when the cinematic ends
     * @param meta         metadata snapshot used to clone into the start/end
     *                     skill invocations
     */
    public void start(Player player,
                      CameraPath path,
                      int maxDuration,
                      boolean freezePlayer,
                      CinematicMode mode,
                      Optional<Skill> onStartSkill,
                      Optional<Skill> onEndSkill,
                      SkillMetadata meta) {
        start(player, null, path, maxDuration, freezePlayer, mode, onStartSkill, onEndSkill, meta);
    }

    /**
     * Start a cinematic under {@code pathId}. When {@code pathId} is null, the id
     * is looked up in the registry by path, falling back to {@code "inline"}.
     */
    public void start(Player player,
                      String pathId,
                      CameraPath path,
                      int maxDuration,
                      boolean freezePlayer,
                      CinematicMode mode,
                      Optional<Skill> onStartSkill,
                      Optional<Skill> onEndSkill,
                      SkillMetadata meta) {
        if (player == null || path == null) {
            return;
        }
        // Matching is by reference, so an equal path that is not the registry's own instance
        // reports as "inline". The lookup scans every key.
        String resolvedId = pathId != null ? pathId : registry.keys().stream()
                .filter(k -> registry.get(k).orElse(null) == path)
                .findFirst().orElse("inline");

        // Fire the cancellable Bukkit event before we touch any state. If a
        // listener cancels it, nothing starts and no skill fires.
        MythicCinematicStartEvent startEvent = new MythicCinematicStartEvent(player, resolvedId, path);
        // The event fires before the existing state is removed, so a cancelled start leaves the
        // previous cinematic running.
        Bukkit.getPluginManager().callEvent(startEvent);
        if (startEvent.isCancelled()) {
            return;
        }

        UUID uuid = player.getUniqueId();
        // Close any active cinematic for this player first so the previous
        // state's close() restores everything to its original snapshot before
        // we overwrite it with a new one.
        CinematicState existing = active.remove(uuid);
        if (existing != null) {
            existing.close();
        }

        // The constructor snapshots, moves the player and schedules the task. If it throws, the
        // old state is already closed and nothing is stored, so the player ends up with no
        // cinematic.
        CinematicState state = new CinematicState(
                this,
                player,
                resolvedId,
                path,
                maxDuration,
                freezePlayer,
                mode,
                onStartSkill,
                onEndSkill,
                meta
        );
        active.put(uuid, state);
    }

    /** Stop the active cinematic for {@code playerUuid}. No-op if there isn't one. */
    public void stop(UUID playerUuid) {
        CinematicState state = active.remove(playerUuid);
        if (state != null) {
            state.close();
        }
    }

    /**
     * Stop the active cinematic on {@code playerUuid}, reporting it as
     * cancelled in the end event. The player is restored like on a normal stop.
     */
    public void cancel(UUID playerUuid) {
        // The reason must be set before close(), because close() builds the end event.
        CinematicState state = active.remove(playerUuid);
        if (state != null) {
            state.setEndReason(MythicCinematicEndEvent.Reason.CANCELLED);
            state.close();
        }
    }

    /**
     * Stop the active cinematic for {@code player}, reporting it as a quit and
     * closing against the given player object. Used on disconnect.
     */
    public void stopWith(Player player) {
        if (player == null) {
            return;
        }
        CinematicState state = active.remove(player.getUniqueId());
        if (state != null) {
            // The reason is set before closing so it is what closeWith carries.
            state.setEndReason(MythicCinematicEndEvent.Reason.QUIT);
            state.closeWith(player);
        }
    }

    public boolean isInCinematic(UUID playerUuid) {
        return active.containsKey(playerUuid);
    }

    public Optional<CinematicState> getState(UUID playerUuid) {
        return Optional.ofNullable(active.get(playerUuid));
    }

    // ---- Point / path editing ----------------------------------------------

    /**
     * Append (or insert) a point captured at {@code loc} into the named path on disk,
     * then (on success) reload the registry so future cinematics on that path pick up
     * the change.
     *
     * @param pathId path name as it appears in the source file
     * @param loc camera position to store
     * @param index 1-indexed insertion position; {@code <= 0} or beyond size appends
     * @param hold hold the camera at this point for N ticks (0 = no hold)
     * @param easing easing into the next segment, or {@code null} for path default
     * @param relative if true, write the point with the {@code ~} world token so it is
     *                 re-anchored on every cinematic start
     * @return true if the path was found, the line was persisted and the registry reloaded
     */
    public boolean addPoint(String pathId,
                            Location loc,
                            int index,
                            int hold,
                            Easing easing,
                            boolean relative) {
        CameraPath path = registry.get(pathId).orElse(null);
        if (path == null || path.getSourceFile() == null) {
            return false;
        }

        final String entry = formatPoint(loc, hold, easing, relative);

        return mutatePoints(path, pathId, points -> {
            // Example with 3 points: index 2 inserts at position 1 (second), index 4 appends at 3,
            // and index 0 or 9 also appends.
            int target = (index <= 0 || index > points.size() + 1)
                    ? points.size()
                    : index - 1;
            points.add(target, entry);
        });
    }

    /**
     * Remove a point from the named path. {@code index <= 0} pops the last point;
     * out-of-range indices pop the last point too. If the list is already empty,
     * the call is a no-op.
     */
    public boolean removePoint(String pathId, int index) {
        CameraPath path = registry.get(pathId).orElse(null);
        if (path == null || path.getSourceFile() == null) {
            return false;
        }
        return mutatePoints(path, pathId, points -> {
            if (points.isEmpty()) {
                return;
            }
            int target;
            // Example with 3 points: index 3 removes position 2, and index 0 or 7 removes the last
            // point too.
            if (index <= 0 || index > points.size()) {
                target = points.size() - 1;
            } else {
                target = index - 1;
            }
            points.remove(target);
        });
    }

    /**
     * Shared mutation pipeline: opens the source YAML, hands the live points list to
     * {@code mutator}, persists the file, and reloads the registry. Returns {@code true}
     * if anything observable changed.
     */
    private boolean mutatePoints(CameraPath path,
                                 String pathId,
                                 Consumer<java.util.List<String>> mutator) {
        File file = path.getSourceFile();
        try {
            YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
            ConfigurationSection section = yaml.getConfigurationSection(pathId);
            if (section == null) {
                return false;
            }
            // The list is copied so the section's own list stays untouched for the comparison
            // below.
            java.util.List<String> points = new java.util.ArrayList<>(section.getStringList("points"));
            int sizeBefore = points.size();
            mutator.accept(points);
            // An unchanged list returns false without writing the file or reloading, for example a
            // removePoint on an empty list.
            if (points.size() == sizeBefore && points.equals(section.getStringList("points"))) {
                return false;
            }

            section.set("points", points);
            // The file is saved before the reload so the loader reads the new points.
            yaml.save(file);

            if (pathLoader != null) {
                pathLoader.load();
            }
            return true;
        } catch (Exception ex) {
            MythicLogger.error("Failed to mutate camera path '{0}' in {1}: {2}", pathId, file.getName(), ex.getMessage());
            return false;
        }
    }

    /**
     * Build a point line in the format parsed by {@link CameraPoint#fromString}.
     */
    private static String formatPoint(Location loc, int hold, Easing easing, boolean relative) {
        double x = loc.getX();
        double y = loc.getY();
        double z = loc.getZ();
        // Relative points use the "~" token; otherwise the absolute world name is written.
        String worldToken = relative ? "~" : (loc.getWorld() == null ? "world" : loc.getWorld().getName());

        StringBuilder sb = new StringBuilder();
        sb.append(worldToken).append(',')
                .append(String.format(java.util.Locale.ROOT, "%.2f,%.2f,%.2f,%.2f,%.2f", x, y, z, loc.getYaw(), loc.getPitch()));

        // Emit the hold field whenever hold or easing is non-default so the easing
        // always lands in the eighth position.
        boolean needHold = hold > 0;
        boolean needEasing = easing != null;
        if (needHold || needEasing) {
            // When easing is set with no hold, this writes "...,0,NAME" so the easing stays the
            // eighth field that fromString reads.
            sb.append(',').append(needHold ? hold : 0);
        }
        if (needEasing) {
            sb.append(',').append(easing.name());
        }
        return sb.toString();
    }

}
