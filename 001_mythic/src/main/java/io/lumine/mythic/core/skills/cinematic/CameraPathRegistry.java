package io.lumine.mythic.core.skills.cinematic;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Thread-safe, case-insensitive name to {@link CameraPath} index, populated by
 * {@link CameraPathLoader} on load and reload.
 */
public final class CameraPathRegistry {

	private final Map<String, CameraPath> paths = new ConcurrentHashMap<>();

	public void register(String name, CameraPath path) {
		// Lowercased with the default locale, and get() does the same, so lookups ignore case. A
		// null name throws.
		paths.put(name.toLowerCase(), path);
	}

	public Optional<CameraPath> get(String name) {
		if (name == null) return Optional.empty();
		return Optional.ofNullable(paths.get(name.toLowerCase()));
	}

	public void clear() {
		paths.clear();
	}

	public int size() {
		return paths.size();
	}

	/**
	 * A live view of the lowercased names, not a snapshot.
	 */
	public Set<String> keys() {
		return paths.keySet();
	}
}
