/*
 * Abstract base that keeps the owning plugin, readable through Lombok's getter. Subclasses answer
 * a request for a player and its argument array with a string.
 */
package io.lumine.mythic.core.skills.placeholders;

import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;

import lombok.Getter;

import org.bukkit.OfflinePlayer;

@Getter
public abstract class PAPIPlaceholder<T extends LuminePlugin> {
	private T plugin;

	public PAPIPlaceholder(final T plugin) {
		this.plugin = plugin;
	}

	public abstract String onPlaceholderRequest(OfflinePlayer p, String[] inputArguments);
}
