package io.lumine.mythic.bukkit.utils.serialize;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 helpers for text.
 */
public final class Base64Util {

	/**
	 * Decodes standard Base64 and reads the bytes as UTF-8 text.
	 * @throws IllegalArgumentException when the input is not valid Base64
	 */
	public static String decodeString(String input) {
		// Bytes that are not valid UTF-8 become replacement characters instead of throwing.
		return new String(Base64.getDecoder().decode(input), StandardCharsets.UTF_8);
	}

	private Base64Util() {
	}
}
