/*
 * Represents a named structure whose key is stored lowercased and whose string form is that key.
 * matches accepts either an exact case-insensitive name or a pattern with * and ? wildcards, and
 * equals and hashCode both rely on the key.
 */
package io.lumine.mythic.api.adapters;

import lombok.Getter;

@Getter
public abstract class AbstractStructure {
    private final String key;

    public AbstractStructure(String key) {
        this.key = key.toLowerCase();
    }

    @Override
    public String toString() {
        return this.key;
    }

    public boolean matches(String structure) {
        if (structure.contains("*") || structure.contains("?")) {
            // Example: "village_*" becomes "village_.*?" and matches "village_plains", and
            // "vill?ge" becomes "vill.?ge", which matches both "village" and "villge".
            var regex = structure.replace("?", ".?").replace("*", ".*?");
            return this.key.matches(regex);
        }
        return key.equalsIgnoreCase(structure);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof AbstractStructure s) {
            return this.getKey().equals(s.getKey());
        }
        if (o instanceof String s) {
           return this.getKey().equalsIgnoreCase(s);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
