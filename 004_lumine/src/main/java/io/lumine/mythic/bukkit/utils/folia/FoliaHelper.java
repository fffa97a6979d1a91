package io.lumine.mythic.bukkit.utils.folia;

import io.lumine.mythic.bukkit.utils.version.ServerVersion;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;

/**
 * Thread checks for Folia, where each region of a world ticks on its own thread. On other servers
 * everything belongs to the main thread.
 */
public final class FoliaHelper {

	private FoliaHelper() {
		// Throws so that even a reflective call cannot make an instance.
		throw new UnsupportedOperationException("This class cannot be instantiated");
	}

	/**
	 * Whether the current thread may touch the entity now.
	 */
	public static boolean isOwnedByCurrentRegion(Entity entity) {
		// Outside Folia the main thread owns every entity, so this reduces to the primary-thread
		// check.
		return ServerVersion.isFolia() ? Bukkit.isOwnedByCurrentRegion(entity) : Bukkit.isPrimaryThread();
	}

	/**
	 * Whether the current thread may touch the blocks and entities at the location now.
	 */
	public static boolean isOwnedByCurrentRegion(Location location) {
		return ServerVersion.isFolia() ? Bukkit.isOwnedByCurrentRegion(location) : Bukkit.isPrimaryThread();
	}
}
