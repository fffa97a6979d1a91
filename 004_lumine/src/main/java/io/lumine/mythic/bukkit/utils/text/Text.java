/*
 * Converts chat text between legacy colour codes, MiniMessage and Adventure components, and sends
 * it to senders. parse() first rewrites legacy codes into MiniMessage tags with legacyToMini(),
 * then lets MiniMessage build the component; toLegacy() and colorizeLegacy() write components back
 * as section-sign strings. colorize() works on strings alone and never builds a component. Null
 * input gives null, an empty component, or no action.
 */
package io.lumine.mythic.bukkit.utils.text;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Text helpers. parse() reads MiniMessage tags and legacy colour codes ('&' or the section sign,
 * including "&#rrggbb") alike; colorize() only turns '&' codes into section-sign codes.
 */
public final class Text {

	public static final char SECTION_CHAR = '\u00A7';
	public static final char AMPERSAND_CHAR = '&';

	private static final MiniMessage MINI_MESSAGE = MiniMessage.miniMessage();
	/**
	 * Writes hex colours in the repeated form, e.g. #ff0000 as section x then section-f,
	 * section-f, section-0 and so on, which legacyToMini() can read back.
	 */
	private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.builder()
			.character(SECTION_CHAR)
			.hexColors()
			.useUnusualXRepeatedCharacterHexFormat()
			.build();
	/**
	 * Letters colorize() turns into codes, in both cases; 'x' is included so a hand-written
	 * "&x&f&f..." hex sequence is converted letter by letter too.
	 */
	private static final String CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx";

	private Text() {}

	/**
	 * Parses MiniMessage text in which legacy codes may also appear; "&c" becomes {@code <red>}.
	 */
	public static Component parse(String text) {
		if (text == null) return Component.empty();
		return MINI_MESSAGE.deserialize(legacyToMini(text));
	}

	/**
	 * Replaces '&' colour codes, and "&#rrggbb" hex colours, by their section-sign form.
	 */
	public static String colorize(String text) {
		if (text == null) return null;
		final char[] chars = text.toCharArray();
		final StringBuilder builder = new StringBuilder(chars.length);
		for (int i = 0; i < chars.length; i++) {
			final char c = chars[i];
			// i + 7 < length guarantees '#' and six more characters exist before isHex reads them;
			// "&#A1b2C3" becomes section x followed by section-a, section-1, section-b, section-2,
			// section-c, section-3.
			if (c == AMPERSAND_CHAR && i + 7 < chars.length && chars[i + 1] == '#' && isHex(text, i + 2)) {
				builder.append(SECTION_CHAR).append('x');
				for (int h = i + 2; h < i + 8; h++)
					builder.append(SECTION_CHAR).append(Character.toLowerCase(chars[h]));
				i += 7;
			} else if (c == AMPERSAND_CHAR && i + 1 < chars.length && CODES.indexOf(chars[i + 1]) != -1) {
				// A valid code after '&' is lower-cased and both characters are consumed; an '&'
				// followed by anything else, or at the very end, is kept as it is.
				builder.append(SECTION_CHAR).append(Character.toLowerCase(chars[++i]));
			} else {
				builder.append(c);
			}
		}
		return builder.toString();
	}

	/**
	 * Parses the text like parse() and writes it back as a section-sign string.
	 */
	public static String colorizeLegacy(String text) {
		if (text == null) return null;
		return toLegacy(parse(text));
	}

	public static String toLegacy(Component component) {
		if (component == null) return null;
		return LEGACY.serialize(component);
	}

	public static String toJson(Component component) {
		if (component == null) return null;
		return GsonComponentSerializer.gson().serialize(component);
	}

	public static void sendMessage(CommandSender sender, String message) {
		sendMessage(sender, parse(message));
	}

	/**
	 * Senders that are audiences get the component itself; others get its legacy text.
	 */
	public static void sendMessage(CommandSender sender, Component message) {
		if (sender == null || message == null) return;
		if (sender instanceof Audience) {
			((Audience) sender).sendMessage(message);
		} else {
			sender.sendMessage(toLegacy(message));
		}
	}

	/**
	 * Shows the message above the hotbar; only players see it.
	 */
	public static void sendActionBar(CommandSender sender, String message) {
		if (!(sender instanceof Player) || message == null) return;
		if (sender instanceof Audience) {
			((Audience) sender).sendActionBar(parse(message));
		}
	}

	private static boolean isHex(String text, int from) {
		for (int i = from; i < from + 6; i++) {
			if (Character.digit(text.charAt(i), 16) == -1) return false;
		}
		return true;
	}

	/**
	 * Rewrites legacy codes as MiniMessage tags. Both the Bukkit hex form (section x and six
	 * digit codes) and "&#rrggbb" are understood.
	 */
	private static String legacyToMini(String text) {
		// Without either marker there is nothing to rewrite, so the string is returned without
		// copying.
		if (text.indexOf(AMPERSAND_CHAR) == -1 && text.indexOf(SECTION_CHAR) == -1) return text;

		final StringBuilder builder = new StringBuilder(text.length() + 16);
		final int length = text.length();
		for (int i = 0; i < length; i++) {
			final char c = text.charAt(i);
			if ((c == AMPERSAND_CHAR || c == SECTION_CHAR) && i + 1 < length) {
				// Lower-casing lets "&C" and "&X" take the same branches as "&c" and "&x"; the hex
				// digits themselves keep their case.
				final char code = Character.toLowerCase(text.charAt(i + 1));
				if (code == '#' && i + 7 < length && isHex(text, i + 2)) {
					builder.append("<#").append(text, i + 2, i + 8).append('>');
					i += 7;
					continue;
				}
				// The Bukkit hex form spans 14 characters from i: marker, 'x', then six
				// marker-digit pairs checked from i+2 to i+13, with the digits at i+3, i+5 up to
				// i+13. Every marker must equal the first one, so a mix of '&' and section signs
				// is not read as hex.
				if (code == 'x' && i + 13 < length && isRepeatedHex(text, i + 2, c)) {
					builder.append("<#");
					for (int h = i + 3; h < i + 14; h += 2)
						builder.append(text.charAt(h));
					builder.append('>');
					i += 13;
					continue;
				}
				// Unknown codes fall through, so the marker is copied and the next character is
				// handled on its own.
				final String tag = tagOf(code);
				if (tag != null) {
					builder.append('<').append(tag).append('>');
					i++;
					continue;
				}
			}
			builder.append(c);
		}
		return builder.toString();
	}

	private static boolean isRepeatedHex(String text, int from, char marker) {
		for (int i = from; i < from + 12; i += 2) {
			if (text.charAt(i) != marker) return false;
			if (Character.digit(text.charAt(i + 1), 16) == -1) return false;
		}
		return true;
	}

	private static String tagOf(char code) {
		switch (code) {
			case '0': return "black";
			case '1': return "dark_blue";
			case '2': return "dark_green";
			case '3': return "dark_aqua";
			case '4': return "dark_red";
			case '5': return "dark_purple";
			case '6': return "gold";
			case '7': return "gray";
			case '8': return "dark_gray";
			case '9': return "blue";
			case 'a': return "green";
			case 'b': return "aqua";
			case 'c': return "red";
			case 'd': return "light_purple";
			case 'e': return "yellow";
			case 'f': return "white";
			case 'k': return "obfuscated";
			case 'l': return "bold";
			case 'm': return "strikethrough";
			case 'n': return "underlined";
			case 'o': return "italic";
			case 'r': return "reset";
			default: return null;
		}
	}
}
