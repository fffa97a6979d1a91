package io.lumine.mythic.bukkit.utils.holograms;

import io.lumine.mythic.bukkit.utils.serialize.Position;

import java.util.List;

/**
 * Makes holograms; published as a service so that the way they are drawn can be swapped.
 */
public interface HologramFactory {

	/**
	 * A new, not yet spawned hologram; the first line is the top one.
	 */
	Hologram newHologram(Position position, List<String> lines);
}
