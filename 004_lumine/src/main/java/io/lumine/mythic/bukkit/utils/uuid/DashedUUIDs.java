package io.lumine.mythic.bukkit.utils.uuid;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * UUID conversions: from text, with or without dashes, and to the four-int form the game stores.
 */
public final class DashedUUIDs {

	private static final Pattern UNDASHED = Pattern.compile("(?i)[0-9a-f]{32}");
	private static final Pattern DASHED = Pattern.compile("(?i)[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}");

	private DashedUUIDs() {
		throw new UnsupportedOperationException("This class cannot be instantiated");
	}

	/**
	 * The UUID written in the string, with or without dashes; any other string gives a name-based
	 * UUID of its text, so the same string always gives the same UUID.
	 */
	public static UUID getUUIDFromString(String string) {
		// Throws NullPointerException for null. Spaces around a UUID are dropped before matching,
		// so a padded UUID still parses as itself.
		String trimmed = string.trim();
		if (DASHED.matcher(trimmed).matches()) return UUID.fromString(trimmed);
		if (UNDASHED.matcher(trimmed).matches()) {
			// Inserts the dashes at the 8-4-4-4-12 split that UUID.fromString expects, so 32 hex
			// digits become 8+4+4+4+12.
			return UUID.fromString(trimmed.substring(0, 8) + "-" + trimmed.substring(8, 12) + "-"
					+ trimmed.substring(12, 16) + "-" + trimmed.substring(16, 20) + "-" + trimmed.substring(20));
		}
		// Hashes the untrimmed text, so "abc" and "abc " give different UUIDs.
		return UUID.nameUUIDFromBytes(string.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The UUID as four ints, most significant first.
	 */
	public static int[] uuidToIntArray(UUID uuid) {
		long most = uuid.getMostSignificantBits();
		long least = uuid.getLeastSignificantBits();
		// The shift keeps the high half and the cast alone keeps the low half. Sign bits carry
		// over, so any of the four ints may be negative.
		return new int[] { (int) (most >> 32), (int) most, (int) (least >> 32), (int) least };
	}
}
