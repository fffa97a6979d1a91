/*
 * Base for two-way string conversion of one value type. Subclasses supply serialize and
 * deserialize, format defaults to serialize, and getInstance keeps one shared instance per
 * subclass.
 */
package io.lumine.mythic.core.skills.placeholders.serialization;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

public abstract class PlaceholderClassSerializer<T> {
    private static final Map<Class<?>, PlaceholderClassSerializer<?>> instances = new ConcurrentHashMap<>();

    public static <T> PlaceholderClassSerializer<T> getInstance(Class<? extends PlaceholderClassSerializer<T>> clazz) {
        // Needs an accessible no-argument constructor. computeIfAbsent builds each class at most
        // once, and if construction fails the error is wrapped and nothing is cached.
        return (PlaceholderClassSerializer<T>) instances.computeIfAbsent(clazz,  k -> {
            try {
                return (PlaceholderClassSerializer<?>) k.getDeclaredConstructor().newInstance();
            }catch (Exception e) {
                throw new RuntimeException("Failed to instantiate serializer: " + k.getName(), e);
            }
        });
    }

    @NotNull public abstract String serialize(@NotNull T object);

    @NotNull
    public String format(@NotNull T object) {
        return serialize(object);
    }

    @NotNull public abstract T deserialize(@NotNull String object);
}
