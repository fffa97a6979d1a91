/*
 * Each add call writes into the one JsonObject this builder holds. The typed overloads wrap a
 * non-null value as a JsonPrimitive and pass it on to the JsonElement overload.
 */
package io.lumine.mythic.bukkit.utils.gson;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Fluent construction of JSON objects: JsonBuilder.object().add("key", value).build().
 */
public final class JsonBuilder {

	private JsonBuilder() {}

	public static JsonObjectBuilder object() {
		return new JsonObjectBuilder();
	}

	public static final class JsonObjectBuilder {
		private final JsonObject object = new JsonObject();

		private JsonObjectBuilder() {}

		public JsonObjectBuilder add(String key, JsonElement value) {
			// A null value is stored as JSON null, so the key still appears in the output. Adding
			// the same key twice keeps the last value.
			object.add(key, value == null ? JsonNull.INSTANCE : value);
			return this;
		}

		public JsonObjectBuilder add(String key, Number value) {
			return add(key, value == null ? null : new JsonPrimitive(value));
		}

		public JsonObjectBuilder add(String key, String value) {
			return add(key, value == null ? null : new JsonPrimitive(value));
		}

		public JsonObjectBuilder add(String key, Boolean value) {
			return add(key, value == null ? null : new JsonPrimitive(value));
		}

		public JsonObject build() {
			// Returns the builder's own object, not a copy, so adds made after build still change
			// it.
			return object;
		}
	}
}
