/*
 * Finds classes in a plugin's jar whose names start with a given prefix and that carry a given
 * annotation. getAnnotatedClasses decodes the jar location from the plugin class's code source,
 * then scans that jar's .class entries once per jar, prefix and annotation combination. Results
 * are cached in a concurrent map, and each caller gets a fresh list copy. Classes are loaded
 * through the shared static class loader.
 */
package io.lumine.mythic.core.utils.annotations;

import com.google.common.collect.Lists;

import io.lumine.mythic.bukkit.utils.logging.Log;
import io.lumine.mythic.core.logging.MythicLogger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.bukkit.plugin.java.JavaPlugin;

public class AnnotationUtil {
    /**
     * Loader used by getClazz; since it is public and mutable, reassigning it affects later scans
     * but not results already cached.
     */
    public static ClassLoader classLoader;

    static {
        classLoader = AnnotationUtil.class.getClassLoader();
    }

    /**
     * Keyed by jar path, prefix and annotation name joined with spaces; an empty result from a
     * failed scan is cached as well, so it is not retried.
     */
    private static final Map<String, Collection<Class<?>>> ANNOTATED_CLASS_CACHE = new ConcurrentHashMap<>();

    public static <T extends Annotation> Collection<Class<?>> getAnnotatedClasses(JavaPlugin plugin, String path, Class<T> clazz) {
        String filename = resolveJarPath(plugin);
        if (filename == null) {
            throw new IllegalStateException("Failed to load jar entries");
        }

        String cacheKey = filename + " " + path + " " + clazz.getName();
        Collection<Class<?>> cached = ANNOTATED_CLASS_CACHE.computeIfAbsent(
                cacheKey,
                k -> scanAnnotatedClasses(filename, path, clazz)
        );

        // defensively return a copy so callers cannot mutate cached state
        return Lists.newArrayList(cached);
    }

    private static String resolveJarPath(JavaPlugin plugin) {
        // URL paths are percent-encoded, for example a folder "my%20plugins" must become "my
        // plugins" before JarFile can open it.
        String location = plugin.getClass().getProtectionDomain().getCodeSource().getLocation().getPath();
        try {
            return URLDecoder.decode(location, StandardCharsets.UTF_8.toString());
        } catch (UnsupportedEncodingException e) {
            // Reached only if the UTF-8 charset name is rejected; a null return makes
            // getAnnotatedClasses throw IllegalStateException.
            try {
                return URLDecoder.decode(location, StandardCharsets.ISO_8859_1.toString());
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                return null;
            }
        }
    }

    private static <T extends Annotation> Collection<Class<?>> scanAnnotatedClasses(String filename, String path, Class<T> clazz) {
        Collection<Class<?>> classesToReturn = Lists.newArrayList();

        try (JarFile jarFile = new JarFile(filename)) {
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                JarEntry jarEntry = entries.nextElement();

                if (!jarEntry.getName().endsWith(".class")) continue;

                String s1 = jarEntry.getName();
                // Drops the six-character ".class" suffix and turns slashes into dots, so
                // "a/b/C.class" becomes "a.b.C" and nested classes keep their "$" names.
                String cn1 = s1.substring(0, s1.length() - 6).replace("/", ".");

                try {
                    // Plain string prefix test, so a path "a.b" also matches classes under "a.bc".
                    if (cn1.startsWith(path)) {
                        //load the class without initializing it — we only need the annotation,
                        //not static state.
                        AbstractMap.SimpleEntry<T, Class<?>> entry = getClazz(cn1, clazz);
                        // A null annotation covers both a class that failed to load and one
                        // lacking the annotation; either way it is skipped.
                        if (entry.getKey() == null) {
                            MythicLogger.debug(MythicLogger.DebugLevel.INFO, "Annotation not found for {0}", cn1);
                            continue;
                        }
                        classesToReturn.add(entry.getValue());
                    }
                } catch (Throwable ex) {
                    Log.info("Failed to parse class {0}", cn1);
                    ex.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return classesToReturn;
    }

    private static <T extends Annotation> AbstractMap.SimpleEntry<T, Class<?>> getClazz(String cn1, Class<T> clazz) throws ClassNotFoundException {
        Class<?> c1 = null;
        try {
            c1 = Class.forName(cn1, false, classLoader);
        }catch (Throwable e) {
            // Any load failure, including linkage errors, becomes an empty pair instead of
            // propagating.
            return new AbstractMap.SimpleEntry<>(null, null);
        }
        return new AbstractMap.SimpleEntry<>(c1.getAnnotation(clazz), c1);
    }
}
