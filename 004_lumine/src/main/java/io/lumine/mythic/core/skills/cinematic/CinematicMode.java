package io.lumine.mythic.core.skills.cinematic;

import java.util.Locale;

/**
 * How a cinematic moves the view: TELEPORT moves the player along the path every tick, DISPLAY
 * binds the view to a client-side camera entity (needs the packet handler).
 */
public enum CinematicMode {
	TELEPORT,
	DISPLAY;

	/**
	 * The mode named by the string, ignoring case; the default for a null, empty or unknown name.
	 */
	public static CinematicMode fromString(String name, CinematicMode def) {
		if (name == null || name.isBlank()) return def;
		// Locale.ROOT keeps the upper-casing the same under every default locale; with a locale
		// such as Turkish, "i" would not match.
		final String key = name.trim().toUpperCase(Locale.ROOT);
		for (CinematicMode mode : values()) {
			if (mode.name().equals(key)) return mode;
		}
		return def;
	}
}
