/*
 * Maps a shape name to a factory that builds the matching ITargeterShape from a line config.
 */
package io.lumine.mythic.core.skills.targeters.shapes;

import io.lumine.mythic.api.config.MythicLineConfig;

import java.util.Locale;
import java.util.function.Function;

public enum TargeterShapes {
	SPHERE("sphere", SphereShape::new),
	CYLINDER("cylinder", CylinderShape::new),
	SQUARE("square", SquareShape::new);

	private final String key;
	private final Function<MythicLineConfig, ITargeterShape> constructor;

	TargeterShapes(String key, Function<MythicLineConfig, ITargeterShape> constructor) {
		this.key = key;
		this.constructor = constructor;
	}

	public ITargeterShape create(MythicLineConfig config) {
		return constructor.apply(config);
	}

	public static TargeterShapes from(String name) {
		// Names are trimmed and lower-cased, so " Cylinder " matches CYLINDER. Null, empty or
		// unknown names fall back to SPHERE.
		String normalized = name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
		for (TargeterShapes ts : values()) {
			if (ts.key.equals(normalized)) return ts;
		}
		return SPHERE;
	}
}
