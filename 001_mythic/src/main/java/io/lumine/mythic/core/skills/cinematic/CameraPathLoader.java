package io.lumine.mythic.core.skills.cinematic;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.constants.ConfigFileType;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.packs.PackExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Loads the packs' camera path files into the {@link CameraPathRegistry}. Each
 * top-level key of a file is one named camera path.
 *
 * <p>A malformed path fails on its own: it is logged and the remaining paths in
 * the same file are still loaded.
 */
public final class CameraPathLoader {

	private final MythicBukkit plugin;
	private final CameraPathRegistry registry;

	public CameraPathLoader(MythicBukkit plugin, CameraPathRegistry registry) {
		this.plugin = plugin;
		this.registry = registry;
	}

	/** Clears the registry and re-reads every camera path file. Safe to call on every reload. */
	public void load() {
		// Because the registry is cleared first, lookups during the loop see only the paths loaded
		// so far.
		registry.clear();
		int count = 0;
		for (PackExecutor.ConfigFile cf : plugin.getPackManager().getConfigFiles(ConfigFileType.CAMERA_PATH)) {
			count += loadFile(cf.file());
		}
		MythicLogger.log("Loaded {0} camera path(s).", count);
	}

	private int loadFile(File file) {
		int loaded = 0;
		try {
			YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
			// Only top-level keys are read, and each one names a path.
			for (String key : yaml.getKeys(false)) {
				ConfigurationSection section = yaml.getConfigurationSection(key);
				if (section == null) continue; // Skip non-section keys silently.
				try {
					CameraPath path = parsePath(section);
					// Set before registering so CinematicManager can write edits back to this
					// file.
					path.setSourceFile(file);
					// The registry lowercases names. A later path with the same name, in any
					// casing, replaces the earlier one.
					registry.register(key, path);
					loaded++;
				} catch (Exception ex) {
					// Just this key failed; keep loading the rest of the file.
					MythicLogger.error("Failed to parse camera path '{0}' in {1}: {2}", key, file.getName(), ex.getMessage());
				}
			}
		} catch (Exception ex) {
			MythicLogger.error("Failed to load camera path file {0}: {1}", file.getName(), ex.getMessage());
		}
		return loaded;
	}

	private CameraPath parsePath(ConfigurationSection section) {
		// This duration is shared only among legs that have no hold of their own.
		int duration = section.getInt("duration", 100);
		boolean loop = section.getBoolean("loop", false);
		Easing easing = Easing.fromString(section.getString("easing"), Easing.EASE_IN_OUT_CUBIC);

		List<String> rawPoints = section.getStringList("points");
		if (rawPoints.isEmpty()) throw new IllegalArgumentException("path has no 'points' list");

		List<CameraPoint> parsed = new ArrayList<>(rawPoints.size());
		for (String raw : rawPoints) {
			// A single unparsable point throws and fails the whole path.
			parsed.add(CameraPoint.fromString(raw));
		}
		return new CameraPath(parsed, duration, loop, easing);
	}
}
