/*
 * Finds classes marked with MythicMetaKeyword under a package and instantiates each
 * AbstractMetaKeyword subclass. Each one is registered in MetaKeywords under its name and every
 * alias. Input and output types come from the superclass's generic arguments, and the argument
 * count from the highest attribute index. One failing class stops the loop with a RuntimeException
 * naming it.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.utils.annotations.AnnotationUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;

import org.bukkit.plugin.java.JavaPlugin;

public final class MetaKeywordRegistrar {



    public static void registerAll(String basePackage) {
        // Scans using the main plugin instance.
        registerAll(MythicBukkit.inst(), basePackage);
    }

    public static void registerAll(JavaPlugin plugin, String basePackage) {
        Collection<Class<?>> annotated = AnnotationUtil.getAnnotatedClasses(plugin, basePackage, MythicMetaKeyword.class);

        for (@SuppressWarnings("rawtypes") Class<?> clazz : annotated) {
            // Annotated classes that do not extend AbstractMetaKeyword are skipped silently.
            if (!AbstractMetaKeyword.class.isAssignableFrom(clazz)) continue;
            registerKeywordClass((Class<? extends AbstractMetaKeyword<?,?>>) clazz);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T, K> void registerKeywordClass(Class<? extends AbstractMetaKeyword<?, ?>> rawClass) {
        try {
            // Needs an accessible no-argument constructor. One instance serves all of its names.
            AbstractMetaKeyword<T, K> instance = (AbstractMetaKeyword<T, K>) rawClass.getDeclaredConstructor().newInstance();

            MythicMetaKeyword annotation = rawClass.getAnnotation(MythicMetaKeyword.class);
            // Type arguments are read from the direct superclass, so extends
            // AbstractMetaKeyword<A, B> gives fromClass A and toClass B. A raw superclass fails
            // this cast.
            ParameterizedType type = (ParameterizedType) rawClass.getGenericSuperclass();
            Type[] typeArguments = type.getActualTypeArguments();
            String[] aliases = annotation.aliases();

            List<String> keys = new ArrayList<>(aliases.length + 1);
            keys.add(annotation.name());
            Collections.addAll(keys, aliases);

            Class<T> fromClass = (Class<T>) getRawClass(typeArguments[0]);
            Class<K> toClass = (Class<K>) getRawClass(typeArguments[1]);

            Collection<MetaKeywords.MetaKeywordsAttribute> attributes = instance.getAttributes();

            // Takes the highest index, so indices 0 and 2 give 2. With no attributes the stream is
            // empty and 0 is used.
            OptionalInt requiredArgs = attributes.stream().mapToInt(arg -> arg.index).max();

            for (String name : keys) {
                Map.Entry<String, MetaKeywords.MetaKeywordsDefinition<T, K>> entry = MetaKeywords.add(
                        name,
                        requiredArgs.isPresent() ? requiredArgs.getAsInt() : 0,
                        attributes,
                        instance::extract,
                        toClass
                );
                MetaKeywords.registerMetaKeyword(fromClass, entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            throw new RuntimeException("Failed to register meta keyword: " + rawClass.getName(), e);
        }
    }

    public static Class<?> getRawClass(Type type) throws ClassNotFoundException {
        // An argument such as List<String> reduces to List. Type variables and wildcards reach the
        // exception.
        if (type instanceof ParameterizedType paramType) {
            Type rawType = paramType.getRawType();
            return (Class<?>) rawType;
        }

        if (type instanceof Class<?> clazz) {
            return clazz;
        }

        throw new ClassNotFoundException("Unknown type argument: " + type);
    }
}
