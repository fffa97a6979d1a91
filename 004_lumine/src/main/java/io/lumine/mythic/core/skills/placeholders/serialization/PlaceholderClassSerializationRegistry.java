/*
 * Keeps four shared concurrent lookup tables keyed by target class: serializer, formatter,
 * deserializer and type name. registerAll scans a plugin package for annotated serializer classes
 * and gets each instance from PlaceholderClassSerializer.getInstance. It reads each target class
 * from the generic superclass argument and stores the three methods with the annotation name, then
 * calls MetaKeywords.registerConversionMetaKeywords. The static lookups throw
 * IllegalArgumentException for an unregistered class, so registration must happen before any
 * lookup.
 */
package io.lumine.mythic.core.skills.placeholders.serialization;

import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywordRegistrar;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.utils.annotations.AnnotationUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

public final class PlaceholderClassSerializationRegistry {

    /**
     * Lookups use the exact class as key with no superclass or interface search, so a subclass of
     * a registered type finds no entry.
     */
    public final static Map<Class<?>, Function<?, String>> SerializationMap = new ConcurrentHashMap<>();
    public final static Map<Class<?>, Function<?, String>> FormattingMap = new ConcurrentHashMap<>();
    public final static Map<Class<?>, Function<String, ?>> DeserializationMap = new ConcurrentHashMap<>();
    public final static Map<Class<?>, String> NameMap = new ConcurrentHashMap<>();

    public static <T> String serialize(Class<T> clazz, T value) {
        @SuppressWarnings("unchecked")
        Function<T, String> fn = (Function<T, String>) SerializationMap.get(clazz);
        if (fn == null) {
            throw new IllegalArgumentException("No serializer registered for: " + clazz.getName());
        }
        return fn.apply(value);
    }

    public static <T> String format(Class<T> clazz, T value) {
        @SuppressWarnings("unchecked")
        Function<T, String> fn = (Function<T, String>) FormattingMap.get(clazz);
        if (fn == null) {
            throw new IllegalArgumentException("No formatter registered for: " + clazz.getName());
        }
        return fn.apply(value);
    }

    public static <T> T deserialize(Class<T> clazz, String value) {
        @SuppressWarnings("unchecked")
        Function<String, T> fn = (Function<String, T>) DeserializationMap.get(clazz);
        if (fn == null) {
            throw new IllegalArgumentException("No deserializer registered for: " + clazz.getName());
        }
        return fn.apply(value);
    }

    public static String getName(Class<?> clazz) {
        String name = NameMap.get(clazz);
        if (name == null) {
            throw new IllegalArgumentException("No name registered for: " + clazz.getName());
        }
        return name;
    }

    public static <T> void registerPlaceholderSerialization(@NotNull Class<T> clazz, @NotNull String name, @NotNull Function<T, String> serializationFunction, @NotNull Function<T, String> formattingFunction, @NotNull Function<String, T> deserializationFunction) {
        // First registration wins: a class that already has a name is skipped silently, so a later
        // call cannot replace any of its four functions. The check and the four puts are separate
        // steps, not one atomic action.
        if (NameMap.containsKey(clazz)) {
            return;
        }
        NameMap.put(clazz, name);
        SerializationMap.put(clazz, serializationFunction);
        FormattingMap.put(clazz, formattingFunction);
        DeserializationMap.put(clazz, deserializationFunction);
    }


    public static void registerAll(JavaPlugin plugin, String basePackage) {
        Collection<Class<?>> annotated = AnnotationUtil.getAnnotatedClasses(plugin, basePackage, MythicPlaceholderClassSerializer.class);
        for (Class<?> clazz : annotated) {
            // Annotated classes that do not extend the serializer base are skipped without error.
            if (!PlaceholderClassSerializer.class.isAssignableFrom(clazz)) {
                continue;
            }

            registerPlaceholderSerializationClass((Class<? extends PlaceholderClassSerializer<?>>) clazz);
        }

                    
        // Runs once after the loop, whether or not any serializer was found.
        MetaKeywords.registerConversionMetaKeywords();
    }

    public static <T> void registerPlaceholderSerializationClass(Class<? extends PlaceholderClassSerializer<?>> clazz) {
        try {
            PlaceholderClassSerializer<T> instance = PlaceholderClassSerializer.getInstance((Class<? extends PlaceholderClassSerializer<T>>) clazz);
            MythicPlaceholderClassSerializer annotation = clazz.getAnnotation(MythicPlaceholderClassSerializer.class);
            // The target type is the first type argument of the direct superclass, so a class
            // whose direct superclass is not parameterized fails this cast.
            ParameterizedType type = (ParameterizedType) clazz.getGenericSuperclass();
            Type[] typeArguments = type.getActualTypeArguments();
            Class<T> targetClass = (Class<T>) MetaKeywordRegistrar.getRawClass(typeArguments[0]);

            registerPlaceholderSerialization(targetClass, annotation.name(), instance::serialize, instance::format, instance::deserialize);
        } catch (Throwable ex) {
            throw new RuntimeException("Failed to register Placeholder Serialization: " + clazz.getName(), ex);
        }
    }
}
