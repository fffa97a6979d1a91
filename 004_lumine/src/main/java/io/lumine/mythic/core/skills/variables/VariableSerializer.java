/*
 * Converts a variable to and from a JSON object with type, value and expirationTime fields.
 * Writing turns the value into text with the type's toString function when it has one. Reading
 * looks the type up in VariableInfoRegistry, parses the text back with the type's fromString
 * function when it has one, and builds the variable through the type's object constructor. A null
 * value is written as JSON null and read back as null.
 */
package io.lumine.mythic.core.skills.variables;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes a variable as {type, value, expirationTime} with its value in its type's text form, and
 * reads it back through the type's info.
 */
public class VariableSerializer implements JsonSerializer<Variable>, JsonDeserializer<Variable> {

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public JsonElement serialize(Variable src, Type typeOfSrc, JsonSerializationContext context) {
		final JsonObject obj = new JsonObject();
		obj.addProperty("type", src.getTypeName());
		final Object value = src.get();
		String text = null;
		if (value != null) {
			final VariableInfo conversion = src.getVariableInfo();
			// The fallback calls toString() on the Variable itself, not on its value.
			text = conversion.toStringFunction() != null ? conversion.toStringFunction().convert(value) : src.toString();
		}
		obj.addProperty("value", text);
		obj.addProperty("expirationTime", src.getExpirationTime());
		return obj;
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Variable deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		final JsonObject obj = json.getAsJsonObject();
		// Missing fields get defaults: type "String", value null and expirationTime 0.
		final String typeName = obj.has("type") ? obj.get("type").getAsString() : "String";
		final String text = obj.has("value") && !obj.get("value").isJsonNull() ? obj.get("value").getAsString() : null;
		final long expirationTime = obj.has("expirationTime") ? obj.get("expirationTime").getAsLong() : 0L;

		final VariableInfo<?> info = VariableInfoRegistry.get(typeName);
		if (info == null || info.objectConstructor() == null) {
			// A type with no registry entry or no object constructor cannot be rebuilt, so the
			// whole parse fails instead of returning null.
			throw new JsonParseException("Unknown variable type " + typeName);
		}
		// Without a fromString function, the raw text itself is passed to the constructor.
		Object value = text;
		final VariableInfo conversion = info.fromStringFunction() != null ? info : null;
		if (conversion != null && text != null) {
			value = conversion.fromStringFunction().convert(text);
		}
		return info.objectConstructor().apply(value, expirationTime);
	}

}
