package io.lumine.mythic.bukkit.utils.chat;

import io.lumine.mythic.bukkit.utils.text.Text;

/**
 * Turns '&' colour codes into the section-sign codes the client shows.
 */
public final class ColorString {

	/**
	 * Only a static helper; no instances.
	 */
	private ColorString() {}

	public static String get(String string) {
		return Text.colorize(string);
	}
}
