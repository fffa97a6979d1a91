/*
 * Returns the map's keys ordered by their values for the "sortByValue" keyword. It first checks
 * whether every value parses as a double. If so, values are compared numerically; otherwise they
 * are compared as strings. Ties in either case fall back to key order, so the result is
 * deterministic.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Map;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

@MythicMetaKeyword(name = "sortByValue")
public class SortByValueMetaKeyword extends AbstractMetaKeyword<Map<String, String>, List<String>> {

    public List<String> extract(MetaKeywords.ExtractionHandler<Map<String, String>, List<String>> handler) {
        // allMatch returns true on an empty map, which then takes the numeric branch with nothing
        // to sort.
        boolean numericSort = handler.value().values().stream()
            .allMatch(SortByValueMetaKeyword::isNumeric);

        // Numeric example: values "10", "9" and "9.5" sort as 9, 9.5, 10, whereas string order
        // would give "10", "9", "9.5". Only values that all passed isNumeric reach parseDouble.
        Comparator<Map.Entry<String, String>> comparator = numericSort
            ? Comparator.<Map.Entry<String, String>>comparingDouble(e -> Double.parseDouble(e.getValue()))
                .thenComparing(Map.Entry::getKey)
            : Comparator.<Map.Entry<String, String>, String>comparing(Map.Entry::getValue, Comparator.nullsFirst(String::compareTo))
                .thenComparing(Map.Entry::getKey);

        // Only the keys survive the mapping step, and toList returns an unmodifiable list.
        return handler.value().entrySet().stream()
            .sorted(comparator)
            .map(Map.Entry::getKey)
            .toList();
    }

    /**
     * A null or empty value counts as non-numeric, so one such value sends the whole map to the
     * string comparator, where nulls sort first.
     */
    private static boolean isNumeric(String value) {
        if (value == null || value.isEmpty()) return false;
        try {
            Double.parseDouble(value);
            return true;
        } catch (NumberFormatException ignored) {
            return false;
        }
    }
}
