/*
 * Finds the classes in a plugin's jar whose dotted names start with a given prefix and that carry
 * a given runtime annotation. getAnnotatedClasses resolves the jar's file path and asks
 * getPackageClasses for the prefix-matching names, which filters the full entry list that
 * getJarClasses reads. Each candidate is loaded without initialization and kept only if annotated.
 * Three private concurrent maps cache results per jar, per jar and prefix, and per jar, prefix and
 * annotation; this class never removes entries from them.
 */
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import org.bukkit.plugin.java.JavaPlugin;

public class AnnotationUtil {

	/**
	 * getClazz reads this loader on every lookup, but results already cached keep the classes
	 * loaded earlier.
	 */
	public static ClassLoader classLoader = AnnotationUtil.class.getClassLoader();
	private static final Map<String, List<String>> JAR_CLASS_CACHE = new ConcurrentHashMap<>();
	private static final Map<String, List<String>> PACKAGE_CLASS_CACHE = new ConcurrentHashMap<>();
	private static final Map<String, List<Class<?>>> ANNOTATED_CLASS_CACHE = new ConcurrentHashMap<>();

	public static <T extends Annotation> Collection<Class<?>> getAnnotatedClasses(JavaPlugin plugin, String path, Class<T> clazz) {
		String filename = getPluginJarPath(plugin);
		// The key joins jar path, prefix and annotation name, so the same prefix asked with
		// another annotation is scanned separately.
		String cacheKey = filename + "|" + path + "|" + clazz.getName();
		List<Class<?>> cachedClasses = ANNOTATED_CLASS_CACHE.get(cacheKey);
		if (cachedClasses != null) {
			// Callers get a fresh mutable copy, so editing it cannot change the cached list.
			return new ArrayList<>(cachedClasses);
		}

		ArrayList<Class<?>> classesToReturn = Lists.newArrayList();
		for (final String className : getPackageClasses(filename, path)) {
			try {
				final Class<?> foundClass = getClazz(className, clazz);
				if (foundClass == null) {
					MythicLogger.debug(MythicLogger.DebugLevel.INFO, "Annotation not found for {0}", className);
					continue;
				}
				classesToReturn.add(foundClass);
			} catch (Throwable ex) {
				// Any failure while checking one class is logged and skipped, so one bad class
				// does not abort the scan.
				Log.info("Failed to parse class {0}", className);
			}
		}
		List<Class<?>> immutable = Collections.unmodifiableList(new ArrayList<>(classesToReturn));
		ANNOTATED_CLASS_CACHE.put(cacheKey, immutable);
		return new ArrayList<>(immutable);
	}

	private static String getPluginJarPath(JavaPlugin plugin) {
		String filename = null;
		try {
			// The code source location path is URL-decoded, turning sequences such as %20 back
			// into spaces before the path is opened as a file.
			filename = URLDecoder.decode(plugin.getClass().getProtectionDomain().getCodeSource().getLocation().getPath(), StandardCharsets.UTF_8.toString());
		} catch (UnsupportedEncodingException e) {
			try {
				filename = URLDecoder.decode(plugin.getClass().getProtectionDomain().getCodeSource().getLocation().getPath(), StandardCharsets.ISO_8859_1.toString());
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		}
		if (filename == null) {
			throw new IllegalStateException("Failed to load jar entries");
		}
		return filename;
	}

	private static List<String> getPackageClasses(String filename, String path) {
		String cacheKey = filename + "|" + path;
		List<String> cachedClasses = PACKAGE_CLASS_CACHE.get(cacheKey);
		if (cachedClasses != null) {
			return cachedClasses;
		}

		ArrayList<String> packageClasses = Lists.newArrayList();
		for (String className : getJarClasses(filename)) {
			// This is a plain string prefix test, so a prefix "a.b" also matches "a.bc.X".
			if (!className.startsWith(path)) {
				continue;
			}
			packageClasses.add(className);
		}
		List<String> immutable = Collections.unmodifiableList(packageClasses);
		PACKAGE_CLASS_CACHE.put(cacheKey, immutable);
		return immutable;
	}

	private static List<String> getJarClasses(String filename) {
		List<String> cachedClasses = JAR_CLASS_CACHE.get(filename);
		if (cachedClasses != null) {
			return cachedClasses;
		}

		ArrayList<String> classNames = Lists.newArrayList();
		try {
			JarInputStream jarFile = new JarInputStream(new FileInputStream(filename));
			try {
				JarEntry jarEntry;
				while ((jarEntry = jarFile.getNextJarEntry()) != null) {
					if (!jarEntry.getName().endsWith(".class")) {
						continue;
					}
					String entryName = jarEntry.getName();
					// Drops the six-character ".class" suffix and turns slashes into dots, so
					// "a/b/C.class" becomes "a.b.C".
					classNames.add(entryName.substring(0, entryName.length() - 6).replace("/", "."));
				}
			} finally {
				jarFile.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// After an I/O error this list holds only the entries read so far, possibly none, and that
		// result is cached too.
		List<String> immutable = Collections.unmodifiableList(classNames);
		JAR_CLASS_CACHE.put(filename, immutable);
		return immutable;
	}

	private static <T extends Annotation> Class<?> getClazz(String className, Class<T> clazz) throws ClassNotFoundException {
		Class<?> foundClass = null;
		try {
			// Passing false keeps static initializers from running for classes that are only being
			// inspected.
			foundClass = Class.forName(className, false, classLoader);
		} catch (Throwable e) {
			return null;
		}
		// getAnnotation only sees annotations kept at runtime, so a missing match yields null
		// here.
		return foundClass.getAnnotation(clazz) != null ? foundClass : null;
	}
}
