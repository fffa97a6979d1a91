package io.lumine.mythic.bukkit.utils.papi;

import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;

import org.bukkit.OfflinePlayer;

/**
 * Base for a plugin's placeholder expansion: the identifier and version it is known by, the
 * placeholders it answers for a player, and parsing of text containing placeholders.
 */
public abstract class PlaceholderManager<T extends LuminePlugin> {

	protected final T plugin;

	public PlaceholderManager(T plugin) {
		this.plugin = plugin;
	}

	public abstract String getIdentifier();

	public abstract String getVersion();

	/**
	 * Replaces the placeholders in the text.
	 */
	public abstract String parse(String text);

	/**
	 * The value of the placeholder "identifier_params" for the player, or null if it is unknown.
	 */
	public String onRequest(OfflinePlayer player, String params) {
		return null;
	}
}
