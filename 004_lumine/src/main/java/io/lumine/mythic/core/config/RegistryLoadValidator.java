/*
 * Guards registries built from files against duplicate identifiers. reservePrimaryId claims an id
 * for the first file that defines it and rejects later ones with a logged error. indexUniqueValue
 * keeps a secondary lookup key only while it stays unique, dropping it and marking it ambiguous
 * once a second file uses it. Both trim keys through normalize and treat blank ones as absent,
 * while the maps are owned by the caller and must be the same across calls for one registry.
 */
package io.lumine.mythic.core.config;

import io.lumine.mythic.core.logging.MythicLogger;

import java.io.File;
import java.util.Map;
import java.util.Set;

public final class RegistryLoadValidator {

    private RegistryLoadValidator() {
    }

    public static boolean reservePrimaryId(String registry, String id, File file, Map<String, File> reservedIds) {
        final String normalized = normalize(id);
        if (normalized == null) {
            MythicLogger.error("Ignoring {0} definition from {1}: empty id.", registry, file.getAbsolutePath());
            return false;
        }

        // putIfAbsent checks and claims in one step; keys are case-sensitive after trimming, so "
        // Boss" and "Boss" collide but "boss" does not.
        final File existing = reservedIds.putIfAbsent(normalized, file);
        if (existing != null) {
            MythicLogger.error("Duplicate {0} id {1} ignored. First definition: {2}; duplicate: {3}",
                registry,
                normalized,
                existing.getAbsolutePath(),
                file.getAbsolutePath());
            return false;
        }
        return true;
    }

    public static <T> void indexUniqueValue(String registry,
                                            String indexName,
                                            String key,
                                            T value,
                                            File file,
                                            Map<String, T> index,
                                            Map<String, File> sources,
                                            Set<String> ambiguousKeys) {
        final String normalized = normalize(key);
        // Once a key is ambiguous it stays out of the index for every later call with the same
        // maps, so it is logged only once.
        if (normalized == null || ambiguousKeys.contains(normalized)) {
            return;
        }

        final File existing = sources.putIfAbsent(normalized, file);
        if (existing == null) {
            index.put(normalized, value);
            return;
        }

        // The first value is removed too, so neither conflicting definition can be found by exact
        // lookup.
        index.remove(normalized);
        if (ambiguousKeys.add(normalized)) {
            MythicLogger.error("Duplicate {0} {1} {2} detected between {3} and {4}; exact lookup for this value has been disabled.",
                registry,
                indexName,
                normalized,
                existing.getAbsolutePath(),
                file.getAbsolutePath());
        }
    }

    public static String normalize(String key) {
        if (key == null) {
            return null;
        }

        final String normalized = key.trim();
        return normalized.isEmpty() ? null : normalized;
    }
}
