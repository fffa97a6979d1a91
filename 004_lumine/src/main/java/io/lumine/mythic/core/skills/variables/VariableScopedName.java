/*
 * Splits a variable key into a scope and a placeholder name. Periods inside <...> sections are
 * masked, the key is cut at the first remaining period, and the masks are restored in both halves;
 * an unknown prefix maps to SKILL.
 */
package io.lumine.mythic.core.skills.variables;

import io.lumine.mythic.api.skills.placeholders.PlaceholderString;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public record VariableScopedName(PlaceholderString name, VariableScope scope) {

    private static final Pattern PLACEHOLDER_SECTION_PATTERN = Pattern.compile("<[^>]*>");

    public static VariableScopedName of(String strKey) {
        // checking for dotted section
        if (strKey.contains(".")) {
            // stops fuckery with placeholders having periods in them
            Matcher matcher = PLACEHOLDER_SECTION_PATTERN.matcher(strKey);
            StringBuilder tempKey = new StringBuilder();
            while (matcher.find()) {
                // abuse regex
                String replacement = matcher.group().replace(".", "##DOT##");
                matcher.appendReplacement(tempKey, replacement);
            }
            matcher.appendTail(tempKey);

            // Limit 2 keeps later periods in the name: 'x.<a.b>.c' masks to 'x.<a##DOT##b>.c' and,
            // after restoring, splits into 'x' and '<a.b>.c'.
            String[] split = tempKey.toString().split("\\.", 2);
            if (split.length > 1) {
                String prefixVar = split[0].replace("##DOT##", ".").toUpperCase();
                VariableScope scope;
                try {
                    scope = VariableScope.valueOf(prefixVar);
                } catch (IllegalArgumentException e) {
                    scope = VariableScope.SKILL;
                }
                return new VariableScopedName(PlaceholderString.of(split[1].replace("##DOT##", ".")), scope);
            }
        }
        // Reached when there is no period, or when every period sat inside a placeholder, such as
        // '<a.b>'.
        return new VariableScopedName(PlaceholderString.of(strKey), VariableScope.SKILL);
    }
}
