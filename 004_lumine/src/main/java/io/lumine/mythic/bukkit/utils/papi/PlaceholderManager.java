package io.lumine.mythic.bukkit.utils.papi;

import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;

/**
 * Base for a plugin's placeholder expansion: the identifier and version it is known by, the
 * placeholders it answers for a player, and parsing of text containing placeholders. Constructing one
 * registers it with PlaceholderAPI as the expansion of its identifier, its author that of the plugin.
 */
public abstract class PlaceholderManager<T extends LuminePlugin> {

	protected final T plugin;

	public PlaceholderManager(T plugin) {
		this.plugin = plugin;
		new PlaceholderExpansion() {
			@Override public String getIdentifier() { return PlaceholderManager.this.getIdentifier(); }
			@Override public String getAuthor() { return String.join(", ", plugin.getDescription().getAuthors()); }
			@Override public String getVersion() { return PlaceholderManager.this.getVersion(); }
			@Override public String onRequest(OfflinePlayer player, String params) { return PlaceholderManager.this.onRequest(player, params); }
		}.register();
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
