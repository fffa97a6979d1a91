package io.lumine.mythic.bukkit.utils.profiles;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.lumine.mythic.bukkit.utils.promise.Promise;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Looks up players at Mojang's profile service.
 */
public final class MojangApi {

	private static final String PROFILE_URL = "https://api.mojang.com/users/profiles/minecraft/";
	private static final int TIMEOUT_MILLIS = 5000;

	/**
	 * The UUID of the account with this name, looked up off the main thread. The promise completes
	 * with null when there is no such account or the service cannot be reached.
	 */
	public static Promise<UUID> usernameToUuid(String username) {
		return Promise.supplyingAsync(() -> lookupUuid(username));
	}

	private static UUID lookupUuid(String username) {
		if (username == null || username.isEmpty()) {
			return null;
		}
		HttpURLConnection connection = null;
		try {
			// The name is URL-encoded, so characters such as '/' or '?' stay in the path segment
			// and do not change the request.
			URL url = new URL(PROFILE_URL + URLEncoder.encode(username, StandardCharsets.UTF_8));
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			// Any status other than 200 gives null.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
				JsonElement root = JsonParser.parseReader(reader);
				if (!root.isJsonObject()) {
					return null;
				}
				JsonObject object = root.getAsJsonObject();
				return object.has("id") ? fromUndashed(object.get("id").getAsString()) : null;
			}
		} catch (Exception ex) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Mojang writes UUIDs as 32 hex digits without dashes.
	 */
	private static UUID fromUndashed(String id) {
		// Any length but 32, such as the 36-character dashed form, goes to UUID.fromString. If
		// that throws, the outer catch returns null.
		if (id.length() != 32) {
			return UUID.fromString(id);
		}
		// The first 16 hex digits are the high bits and the last 16 the low bits. The unsigned
		// parse accepts "ffffffffffffffff", giving -1, which a signed parse would reject.
		return new UUID(Long.parseUnsignedLong(id.substring(0, 16), 16), Long.parseUnsignedLong(id.substring(16), 16));
	}

	private MojangApi() {
		throw new UnsupportedOperationException("This class cannot be instantiated");
	}
}
