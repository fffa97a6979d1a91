package io.lumine.mythic.bukkit.utils.holograms;

import io.lumine.mythic.bukkit.utils.serialize.Position;
import io.lumine.mythic.bukkit.utils.terminable.Terminable;

import java.util.List;

import org.bukkit.Bukkit;

/**
 * Lines of floating text at a position. Nothing shows until {@link #spawn()}; closing the
 * hologram despawns it.
 */
public interface Hologram extends Terminable {

	/**
	 * Makes a hologram through the {@link HologramFactory} published in the server's services,
	 * or a {@link BukkitHologramFactory} when none is published. The first line is the top one.
	 */
	static Hologram create(Position position, List<String> lines) {
		// Looked up on every call, so a factory published later is used by holograms made after
		// that.
		HologramFactory factory = Bukkit.getServicesManager().load(HologramFactory.class);
		if (factory == null) {
			factory = new BukkitHologramFactory();
		}
		return factory.newHologram(position, lines);
	}

	/**
	 * Shows the lines; does nothing while they are already shown.
	 */
	void spawn();

	/**
	 * Removes the lines; does nothing while they are not shown.
	 */
	void despawn();
}
