/*
 * Gson adapter for compound tags. Reading builds the platform-specific compound class that the
 * volatile code handler makes, and writing passes the tag back to Gson, which serializes it by its
 * runtime class.
 */
package io.lumine.mythic.core.utils.jnbt;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import io.lumine.mythic.bukkit.MythicBukkit;

import java.lang.reflect.Type;
import java.util.HashMap;

public class NBTCompoundSerializer implements JsonSerializer<CompoundTag>, JsonDeserializer<CompoundTag> {

	@Override
	public CompoundTag deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		// An empty compound is created only to learn its concrete class, so Gson fills that class
		// rather than the declared CompoundTag type.
		Class<?> clazz = MythicBukkit.inst().getVolatileCodeHandler().createCompoundTag(new HashMap<String, Tag>()).getClass();
		return context.deserialize(json, clazz);
	}

	@Override
	public JsonElement serialize(CompoundTag src, Type typeOfSrc, JsonSerializationContext context) {
		return context.serialize(src);
	}
}
