package io.lumine.mythic.core.skills;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Escapes for characters that would break skill line parsing. In configs they are written as
 * tokens like {@code <&da>}; quoted text is turned into tokens before a line is split, and the
 * tokens are turned back into characters where the text is used.
 */
public class SkillString {

    /**
     * LinkedHashMap keeps insertion order, so tokens are replaced in the order listed.
     */
    private static final Map<String, String> SPECIAL_CHARS = new LinkedHashMap<>();
    private static final Map<String, String> LEGACY_VARIABLES = new LinkedHashMap<>();

    static {
        SPECIAL_CHARS.put("<&sq>", "'");
        SPECIAL_CHARS.put("<&da>", "-");
        SPECIAL_CHARS.put("<&cm>", ",");
        SPECIAL_CHARS.put("<&sc>", ";");
        SPECIAL_CHARS.put("<&cl>", ":");
        SPECIAL_CHARS.put("<&eq>", "=");
        SPECIAL_CHARS.put("<&lc>", "{");
        SPECIAL_CHARS.put("<&rc>", "}");
        SPECIAL_CHARS.put("<&lb>", "[");
        SPECIAL_CHARS.put("<&rb>", "]");
        // Both tokens give a space; unparseMessageSpecialChars produces only the csp form.
        SPECIAL_CHARS.put("<&csp>", " ");
        SPECIAL_CHARS.put("<&sp>", " ");
        SPECIAL_CHARS.put("<&nl>", "\n");

        LEGACY_VARIABLES.put("$mobname", "<caster.name>");
        LEGACY_VARIABLES.put("$mobuuid", "<caster.uuid>");
        LEGACY_VARIABLES.put("$player", "<trigger.name>");
        LEGACY_VARIABLES.put("$level", "<caster.level>");
        LEGACY_VARIABLES.put("$xp", "<drops.xp>");
        LEGACY_VARIABLES.put("$money", "<drops.money>");
        LEGACY_VARIABLES.put("$amount", "<amount>");
    }

    /**
     * Turns escape tokens into the characters they stand for.
     */
    public static String parseMessageSpecialChars(String message) {
        if (message == null) return null;
        for (Map.Entry<String, String> entry : SPECIAL_CHARS.entrySet()) {
            // One pass per token in map order, plain text replacement with no patterns.
            message = message.replace(entry.getKey(), entry.getValue());
        }
        return message;
    }

    /**
     * Turns the characters that split skill lines (spaces and dashes) into escape tokens, so
     * quoted text passes the line parser whole; the line config turns them back.
     */
    public static String unparseMessageSpecialChars(String message) {
        if (message == null) return null;
        // Only dashes and spaces are escaped; commas and the other listed characters pass through.
        // For example, "a-b c" becomes "a<&da>b<&csp>c", and parsing gives "a-b c" back.
        return message.replace("-", "<&da>").replace(" ", "<&csp>");
    }

    /**
     * Rewrites the old $variable forms into placeholders.
     */
    public static String convertLegacyVariables(String message) {
        if (message == null) return null;
        // Replacement is plain text with no word boundary. For example, "$playerName" becomes
        // "<trigger.name>Name".
        for (Map.Entry<String, String> entry : LEGACY_VARIABLES.entrySet()) {
            message = message.replace(entry.getKey(), entry.getValue());
        }
        return message;
    }
}
