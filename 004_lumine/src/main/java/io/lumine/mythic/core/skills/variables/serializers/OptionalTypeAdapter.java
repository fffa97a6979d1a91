/*
 * Maps Optional to and from JSON for Gson: a present value is written through the context, an
 * empty one as JSON null, and JSON null or absent input reads back as empty.
 */
package io.lumine.mythic.core.skills.variables.serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Optional;

public class OptionalTypeAdapter implements JsonSerializer<Optional<?>>, JsonDeserializer<Optional<?>> {

    @Override
    public Optional<?> deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {
        if (jsonElement == null || jsonElement.isJsonNull()) {
            return Optional.empty();
        } else {
            java.lang.reflect.Type innerType;
            // For Optional<Integer> the inner type is Integer; a raw Optional has no type
            // argument, so Object is used and Gson applies its default mapping.
            if (type instanceof ParameterizedType) {
                ParameterizedType parameterizedType = (ParameterizedType) type;
                innerType = parameterizedType.getActualTypeArguments()[0];
            } else {
                innerType = Object.class; // If no type information is available, use Object as the inner type
            }
            Object value = context.deserialize(jsonElement, innerType);
            // ofNullable is used because the context may yield null for the element.
            return Optional.ofNullable(value);
        }
    }

    @Override
    public JsonElement serialize(Optional<?> optional, Type type, JsonSerializationContext context) {
        return optional.map(context::serialize).orElse(JsonNull.INSTANCE);
    }
}
