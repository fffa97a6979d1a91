/*
 * Gson adapter that turns any tag into a JSON object holding the tag's simple class name under
 * "type" and its payload under "value", and reads such objects back. Compounds and lists recurse:
 * every entry is itself written as a full type and value object. Reading dispatches on the type
 * name, so the written names must match the switch cases.
 */
package io.lumine.mythic.core.utils.jnbt;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes any tag as JSON and reads it back: {"type":"IntTag","value":5}; compounds hold a map of
 * such objects and lists an array of them.
 */
public class NBTSerializer implements JsonSerializer<Tag>, JsonDeserializer<Tag> {

    @Override
    public JsonElement serialize(Tag src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject object = new JsonObject();
        // Uses the runtime class's simple name. A CompoundTag subclass therefore writes its own
        // name, which deserialize sends to the default branch and reads back as a plain compound.
        object.addProperty("type", src.getClass().getSimpleName());
        object.add("value", valueOf(src, context));
        return object;
    }

    /**
     * Chooses the JSON form of the payload. Compounds and lists recurse through serialize, strings
     * and numbers become primitives, a null value such as EndTag's gives null, and anything else
     * is left to Gson.
     */
    private JsonElement valueOf(Tag src, JsonSerializationContext context) {
        if (src instanceof CompoundTag) {
            JsonObject map = new JsonObject();
            for (Map.Entry<String, Tag> entry : ((CompoundTag) src).getValue().entrySet()) {
                map.add(entry.getKey(), serialize(entry.getValue(), Tag.class, context));
            }
            return map;
        } else if (src instanceof ListTag) {
            JsonArray array = new JsonArray();
            for (Tag tag : ((ListTag) src).getValue()) {
                array.add(serialize(tag, Tag.class, context));
            }
            return array;
        } else if (src instanceof StringTag) {
            return new JsonPrimitive(((StringTag) src).getValue());
        } else if (src.getValue() instanceof Number) {
            return new JsonPrimitive((Number) src.getValue());
        } else if (src.getValue() == null) {
            // Gson's JsonObject.add stores a null as JsonNull, so an EndTag still carries a
            // "value" key.
            return null;
        }
        // Reached by array tags and by any other non-numeric value, such as the placeholder tags,
        // and handled by Gson's default handling of that object.
        return context.serialize(src.getValue());
    }

    @Override
    public Tag deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Only objects are accepted; a bare number or string has no type name to dispatch on.
        if (!json.isJsonObject()) {
            throw new JsonParseException("A tag must be an object with a type and a value");
        }
        JsonObject object = json.getAsJsonObject();
        // The "type" key is required.
        String type = object.get("type").getAsString();
        JsonElement value = object.get("value");
        switch (type) {
            case "ByteTag": return new ByteTag(value.getAsByte());
            case "ShortTag": return new ShortTag(value.getAsShort());
            case "IntTag": return new IntTag(value.getAsInt());
            case "LongTag": return new LongTag(value.getAsLong());
            case "FloatTag": return new FloatTag(value.getAsFloat());
            case "DoubleTag": return new DoubleTag(value.getAsDouble());
            case "StringTag": return new StringTag(value.getAsString());
            case "ByteArrayTag": return new ByteArrayTag(context.deserialize(value, byte[].class));
            case "IntArrayTag": return new IntArrayTag(context.deserialize(value, int[].class));
            case "LongArrayTag": return new LongArrayTag(context.deserialize(value, long[].class));
            case "EndTag": return new EndTag();
            case "ListTag": {
                List<Tag> list = new ArrayList<>();
                for (JsonElement element : value.getAsJsonArray()) {
                    list.add(deserialize(element, Tag.class, context));
                }
                // A list's element type comes from the first element read back, and an empty array
                // gives StringTag. For example, {"type":"ListTag","value":[]} yields an empty
                // StringTag list.
                Class<? extends Tag> listType = list.isEmpty() ? StringTag.class : list.get(0).getClass();
                return new ListTag(listType, list);
            }
            // Any name not matched above, CompoundTag included, is read as a compound whose
            // "value" must be a JSON object.
            default: {
                Map<String, Tag> map = new HashMap<>();
                for (Map.Entry<String, JsonElement> entry : value.getAsJsonObject().entrySet()) {
                    map.put(entry.getKey(), deserialize(entry.getValue(), Tag.class, context));
                }
                // The result is built through CompoundTagBuilder instead of constructing the
                // compound directly.
                return CompoundTagBuilder.create().putAll(map).build();
            }
        }
    }
}
