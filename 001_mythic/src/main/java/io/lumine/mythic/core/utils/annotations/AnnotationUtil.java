package io.lumine.mythic.core.utils.annotations;

import com.google.common.collect.Lists;

import io.lumine.mythic.bukkit.utils.logging.Log;
import io.lumine.mythic.core.logging.MythicLogger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Utility class for discovering classes in a plugin jar that carry a given annotation.
 * <p>
 * Scan results are cached per jar, path and annotation type.
 */
public class AnnotationUtil {

    /**
     * Public and mutable. Every lookup in getClazz uses whatever loader is set here at scan time.
     * Cached results keep the classes loaded by the first scan's loader.
     */
    public static ClassLoader classLoader = AnnotationUtil.class.getClassLoader();
    private static final Map<String, Collection<Class<?>>> ANNOTATED_CLASS_CACHE = new ConcurrentHashMap<>();

    /**
     * Gets all classes that are annotated with an annotation
     *
     * @param plugin    Plugin to lookup in
     * @param path      Class name prefix in the jar file to scan
     * @param clazz     Annotation to look for
     * @param <T>       Type of annotation
     * @return          A new list of the annotated classes
     */
    public static <T extends Annotation> Collection<Class<?>> getAnnotatedClasses(JavaPlugin plugin, String path, Class<T> clazz) {
        String filename = resolveJarPath(plugin);
        if (filename == null) {
            throw new IllegalStateException("Failed to load jar entries");
        }
        // The key joins jar path, prefix and annotation name with spaces, e.g. "/plugins/x.jar
        // io.a io.B". A change to any one of the three triggers a new scan.
        String cacheKey = filename + " " + path + " " + clazz.getName();
        // computeIfAbsent runs the scan at most once per key. An empty result from a failed read
        // is cached too, so later calls with the same key never retry.
        Collection<Class<?>> cached = ANNOTATED_CLASS_CACHE.computeIfAbsent(cacheKey, k -> scanAnnotatedClasses(filename, path, clazz));
        // Return a copy so callers can modify their list without altering the cached one.
        return Lists.newArrayList(cached);
    }

    private static String resolveJarPath(JavaPlugin plugin) {
        // The code source path is URL-encoded (a space appears as %20), so it must be decoded
        // before it can be opened as a file.
        String location = plugin.getClass().getProtectionDomain().getCodeSource().getLocation().getPath();
        try {
            return URLDecoder.decode(location, StandardCharsets.UTF_8.toString());
        } catch (UnsupportedEncodingException e) {
            // ISO-8859-1 is tried only if the UTF-8 name is rejected. Returning null makes the
            // caller throw IllegalStateException.
            try {
                return URLDecoder.decode(location, StandardCharsets.ISO_8859_1.toString());
            } catch (UnsupportedEncodingException fallbackException) {
                fallbackException.printStackTrace();
                return null;
            }
        }
    }

    private static <T extends Annotation> Collection<Class<?>> scanAnnotatedClasses(String filename, String path, Class<T> clazz) {
        Collection<Class<?>> classesToReturn = Lists.newArrayList();

        try (JarInputStream jarFile = new JarInputStream(new FileInputStream(filename))) {
            JarEntry jarEntry;

            //While there is another entry
            while (true) {
                jarEntry = jarFile.getNextJarEntry();
                if (jarEntry == null) {
                    break;
                }

                //If the entry is not a class then skip it!
                if (!jarEntry.getName().endsWith(".class")) {
                    continue;
                }

                String name = jarEntry.getName();
                // Strip ".class" (6 characters) and turn separators into dots: "a/b/C.class"
                // becomes "a.b.C". Nested classes keep their "$".
                String className = name.substring(0, name.length() - 6).replace("/", ".");
                try {
                    //Get the class
                    if (className.startsWith(path)) {
                        final AbstractMap.SimpleEntry<T, Class<?>> entry = getClazz(className, clazz);

                        //If the class could not be loaded or there is no annotation, continue
                        if (entry.getKey() == null) {
                            MythicLogger.debug(MythicLogger.DebugLevel.INFO, "Annotation not found for {0}", className);
                            continue;
                        }

                        classesToReturn.add(entry.getValue());
                    }
                } catch (Throwable ex) {
                    Log.info("Failed to parse class {0}", className);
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

    /**
     * Loads a {@link Class} by name and reads an annotation from it
     *
     * @param className Class to lookup
     * @param clazz     Annotation to look for
     * @param <T>       Type of annotation to look for
     * @return A {@link AbstractMap.SimpleEntry} with the annotation on the class, and the class; both null if loading failed
     * @throws ClassNotFoundException Declared, not thrown: loading failures yield an empty entry
     */
    private static <T extends Annotation> AbstractMap.SimpleEntry<T, Class<?>> getClazz(String className, Class<T> clazz) throws ClassNotFoundException {
        Class<?> loadedClass = null;

        //Load the class into memory
        try {
            // Passing false loads the class without running its static initializers.
            loadedClass = Class.forName(className, false, classLoader);
        } catch (Throwable e) {
            // A null/null entry signals a load failure. The caller treats it the same as a missing
            // annotation.
            return new AbstractMap.SimpleEntry<>(null, null);
        }

        //Return the annotation and the class
        return new AbstractMap.SimpleEntry<>(loadedClass.getAnnotation(clazz), loadedClass);
    }

}
