package io.lumine.mythic.core.skills.cinematic;

import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.events.MythicCinematicEndEvent;
import io.lumine.mythic.bukkit.events.MythicCinematicStartEvent;
import io.lumine.mythic.bukkit.events.MythicReloadEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.plugin.PluginModule;
import io.lumine.mythic.core.logging.MythicLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Loads {@link CameraPath}s (via {@link CameraPathLoader}), owns the
 * {@link CameraPathRegistry}, and tracks every active {@link CinematicState} so a
 * player quit or a module unload can tear them down.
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
		// These guards keep the same registry and active map across repeated load calls. The
		// loader is rebuilt every time.
		if (this.registry == null) this.registry = new CameraPathRegistry();
		if (this.active == null) this.active = new ConcurrentHashMap<>();

		this.pathLoader = new CameraPathLoader(plugin, this.registry);
		this.pathLoader.load();

		Events.subscribe(PlayerQuitEvent.class)
			.handler(e -> stopWith(e.getPlayer()))
			.bindWith(this);

		Events.subscribe(MythicReloadEvent.class)
			.handler(e -> reload())
			.bindWith(this);
	}

	@Override
	public void unload() {
		// Close every active cinematic so no player is left inside one.
		for (UUID uuid : active.keySet()) {
			stop(uuid); // no explicit end reason set
		}
		active.clear();
	}

	/** Reloads the camera paths. Running cinematics keep the path they were started with. */
	public void reload() {
		// pathLoader is null until load() has run.
		if (pathLoader != null) pathLoader.load();
	}

	public CameraPathRegistry getRegistry() {
		return registry;
	}

	public void start(Player player, CameraPath path, int maxDuration, boolean freezePlayer,
					   CinematicMode mode,
					   Optional<Skill> onStartSkill,
					   Optional<Skill> onEndSkill,
					   SkillMetadata meta) {
		start(player, null, path, maxDuration, freezePlayer, mode, onStartSkill, onEndSkill, meta);
	}

	public void start(Player player, String pathId, CameraPath path, int maxDuration, boolean freezePlayer,
					   CinematicMode mode,
					   Optional<Skill> onStartSkill,
					   Optional<Skill> onEndSkill,
					   SkillMetadata meta) {
		if (player == null || path == null) return;
		String resolvedId = pathId;
		if (resolvedId == null) {
			// Without an id, look the path instance up in the registry; a path
			// registered under no name is reported as "inline".
			resolvedId = registry.keys().stream()
				.filter(k -> registry.get(k).orElse(null) == path)
				.findFirst().orElse("inline");
		}

		// Fired before any state is created, so a cancelled start changes nothing.
		MythicCinematicStartEvent startEvent = new MythicCinematicStartEvent(player, resolvedId, path);
		Bukkit.getPluginManager().callEvent(startEvent);
		if (startEvent.isCancelled()) return;

		UUID uuid = player.getUniqueId();
		// A second cinematic for the same player replaces the first.
		CinematicState existing = active.remove(uuid);
		if (existing != null) existing.close();

		CinematicState state = new CinematicState(this, player, resolvedId, path, maxDuration, freezePlayer, mode, onStartSkill, onEndSkill, meta);
		active.put(uuid, state);
	}

	public void stop(UUID playerUuid) {
		// remove() hands a state to only one caller, so concurrent stop, cancel and quit calls
		// close it at most once.
		CinematicState state = active.remove(playerUuid);
		if (state != null) state.close();
	}

	/**
	 * Like {@link #stop}, but marks the end with
	 * {@link MythicCinematicEndEvent.Reason#CANCELLED}.
	 */
	public void cancel(UUID playerUuid) {
		CinematicState state = active.remove(playerUuid);
		if (state != null) {
			// Set before close so the end is marked as cancelled.
			state.setEndReason(MythicCinematicEndEvent.Reason.CANCELLED);
			state.close();
		}
	}

	/** Player-quit teardown, marked with {@link MythicCinematicEndEvent.Reason#QUIT}. */
	public void stopWith(Player player) {
		if (player == null) return;
		CinematicState state = active.remove(player.getUniqueId());
		if (state != null) {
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

	/**
	 * Inserts a point at 1-based {@code index} into the named path's
	 * {@code points:} list in its source file, then reloads the paths. An
	 * out-of-range or non-positive index appends. Returns {@code false} if the
	 * path id is unknown, the path has no source file, its section is missing,
	 * or the file fails to save.
	 */
	public boolean addPoint(String pathId, Location loc, int index, int hold, Easing easing, boolean relative) {
		CameraPath path = registry.get(pathId).orElse(null);
		if (path == null || path.getSourceFile() == null) return false;
		String entry = formatPoint(loc, hold, easing, relative);
		return mutatePoints(path, pathId, points -> {
			// 1..size+1 inserts at that position; anything else appends.
			int target = (index > 0 && index <= points.size() + 1) ? index - 1 : points.size();
			points.add(target, entry);
		});
	}

	/**
	 * Removes the point at 1-based {@code index} from the named path's
	 * {@code points:} list in its source file, then reloads the paths. An
	 * out-of-range or non-positive index removes the last point. Returns
	 * {@code false} if the path id is unknown, the path has no source file, the
	 * list is empty, or the file fails to save.
	 */
	public boolean removePoint(String pathId, int index) {
		CameraPath path = registry.get(pathId).orElse(null);
		if (path == null || path.getSourceFile() == null) return false;
		return mutatePoints(path, pathId, points -> {
			if (points.isEmpty()) return; // Unchanged list, so mutatePoints skips the write.
			// With 3 points, index 2 removes the second point. Index 0 or 4 removes the last
			// point.
			int target = (index > 0 && index <= points.size()) ? index - 1 : points.size() - 1;
			points.remove(target);
		});
	}

	/**
	 * Loads the path's source file, applies {@code mutator} to the section's
	 * {@code points} list, writes it back and reloads the registry. Returns
	 * {@code false} when the section is missing, nothing changed, or an error
	 * occurred.
	 */
	private boolean mutatePoints(CameraPath path, String pathId, Consumer<List<String>> mutator) {
		File file = path.getSourceFile();
		try {
			YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
			// Unlike the registry lookup, this one is case-sensitive, so pathId must match the key
			// exactly as written in the file.
			ConfigurationSection section = yaml.getConfigurationSection(pathId);
			if (section == null) return false;

			// This copy lets the mutator work on a list that the check below can compare against
			// the section.
			List<String> points = new ArrayList<>(section.getStringList("points"));
			int sizeBefore = points.size();
			mutator.accept(points);
			// A no-op mutation skips the file write and the reload.
			if (points.size() == sizeBefore && points.equals(section.getStringList("points"))) {
				return false;
			}

			section.set("points", points);
			yaml.save(file);
			// Reloading replaces every registered CameraPath instance. Cinematics already running
			// keep the path they started with.
			if (pathLoader != null) pathLoader.load();
			return true;
		} catch (Exception ex) {
			MythicLogger.error("Failed to mutate camera path '{0}' in {1}: {2}", pathId, file.getName(), ex.getMessage());
			return false;
		}
	}

	/**
	 * Formats a Bukkit {@link Location} into the compact comma-separated point token
	 * that {@link CameraPoint#fromString} parses.
	 */
	private static String formatPoint(Location loc, int hold, Easing easing, boolean relative) {
		double x = loc.getX(), y = loc.getY(), z = loc.getZ();
		// For a relative point, the location's own coordinates are stored as the offsets. A
		// location with no world is written with the token "world".
		String worldToken = relative ? "~" : (loc.getWorld() != null ? loc.getWorld().getName() : "world");
		StringBuilder sb = new StringBuilder();
		sb.append(worldToken).append(',')
			.append(String.format(Locale.ROOT, "%.2f,%.2f,%.2f,%.2f,%.2f", x, y, z, loc.getYaw(), loc.getPitch()));
		// hold/easing tokens are positional; when easing is set but hold isn't,
		// a 0 placeholder keeps easing in the eighth slot.
		boolean needHold = hold > 0, needEasing = easing != null;
		if (needHold || needEasing) sb.append(',').append(needHold ? hold : 0);
		if (needEasing) sb.append(',').append(easing.name());
		return sb.toString();
	}
}
