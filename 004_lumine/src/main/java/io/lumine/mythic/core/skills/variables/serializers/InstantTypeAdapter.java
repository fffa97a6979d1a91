/*
 * Writes an Instant as its ISO-8601 string and reads back either that string or a number of epoch
 * milliseconds; JSON null maps to Java null in both directions.
 */
package io.lumine.mythic.core.skills.variables.serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.time.Instant;

/**
 * Writes an instant as its ISO-8601 text and reads it back.
 */
public class InstantTypeAdapter implements JsonSerializer<Instant>, JsonDeserializer<Instant> {

	@Override
	public JsonElement serialize(Instant src, Type typeOfSrc, JsonSerializationContext context) {
		return src == null ? JsonNull.INSTANCE : new JsonPrimitive(src.toString());
	}

	@Override
	public Instant deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		if (json == null || json.isJsonNull()) return null;
		try {
			// A numeric JSON value is read as epoch milliseconds, e.g. 0 reads as
			// 1970-01-01T00:00:00Z.
			if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber()) {
				return Instant.ofEpochMilli(json.getAsLong());
			}
			return Instant.parse(json.getAsString());
		} catch (Exception ex) {
			// Any failure is rethrown as JsonParseException with the original as its cause,
			// including getAsString() on an object or array.
			throw new JsonParseException("Invalid instant " + json, ex);
		}
	}
}
