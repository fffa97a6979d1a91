package io.lumine.mythic.core.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Wildcard patterns as written in config ("*" for any text, "?" for one character) and the
 * regular expressions they stand for.
 */
public final class Patterns {

    private static final Map<String, String> REGEX_CACHE = new ConcurrentHashMap<>();

    /** Characters that have a meaning in regular expressions, other than the wildcards. */
    private static Pattern SPECIAL;

    private Patterns() {
    }

    /**
     * Compiles the patterns used to turn wildcards into regular expressions; called once on enable,
     * before configuration is read.
     */
    public static void CompilePatterns() {
        SPECIAL = Pattern.compile("[\\\\\\[\\]{}()+.^$|]");
        REGEX_CACHE.clear();
    }

    /**
     * The regular expression for a wildcard pattern: "ZOMBIE_*" gives "ZOMBIE_.*". Other regular
     * expression characters match themselves.
     */
    public static String toRegex(String wildcard) {
        if (wildcard == null) {
            return "";
        }
        return REGEX_CACHE.computeIfAbsent(wildcard, w -> {
            if (SPECIAL == null) {
                CompilePatterns();
            }
            String escaped = SPECIAL.matcher(w).replaceAll("\\\\$0");
            return escaped.replace("*", ".*").replace("?", ".");
        });
    }
}
