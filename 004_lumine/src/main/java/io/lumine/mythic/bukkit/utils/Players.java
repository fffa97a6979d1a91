package io.lumine.mythic.bukkit.utils;

import java.util.Collection;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Shortcuts for the players on the server.
 */
public final class Players {

	private Players() {
		throw new UnsupportedOperationException("This class cannot be instantiated");
	}

	/**
	 * Every player online now.
	 */
	public static Collection<? extends Player> all() {
		// Bukkit returns a live view that changes as players join and leave.
		return Bukkit.getOnlinePlayers();
	}
}
