/*
 * Lists the four ways a stat modifier can combine with a value, each with a display label. get
 * turns config text, either a name, an alias or a digit, into one of them.
 */
package io.lumine.mythic.core.skills.stats;

import lombok.Getter;

public enum StatModifierType {

    // Additive
    ADDITIVE("Additive"),

    // Multiply
    ADDITIVE_MULTIPLIER("Multiply"),

    // Compound
    COMPOUND_MULTIPLIER("Compound"),

    // Setter
    SETTER("Set")
    ;

    @Getter private final String display;

    /**
     * Only the display label is stored, and any aliases passed here are not kept.
     */
    StatModifierType(String display, String...aliases) {
        this.display = display;
    }

    /**
     * Matching is exact and case-sensitive, so "add" or an unlisted word returns null and callers
     * must handle that. A null input throws NullPointerException from the string switch. The
     * digits "0" to "3" follow declaration order, for example "2" gives COMPOUND_MULTIPLIER.
     */
    public static StatModifierType get(String input) {
        switch (input) {
            case "0":
            case "ADD":
            case "ADD_NUMBER":
            case "ADDITIVE":
                return ADDITIVE;

            case "1":
            case "MULTIPLY":
            case "MULTIPLY_BASE":
            case "MULTIPLY_ADD":
            case "MULTIPLY_ADDITIVE":
            case "ADD_SCALAR":
            case "ADD_MULTIPLY":
            case "ADD_MULTIPLIER":
            case "ADDITIVE_MULTIPLY":
            case "ADDITIVE_MULTIPLIER":
                return ADDITIVE_MULTIPLIER;

            case "2":
            case "COMPOUND":
            case "MULTIPLY_SCALAR":
            case "MULTIPLY_COMPOUND":
            case "COMPOUND_MULTIPLY":
            case "COMPOUND_MULTIPLIER":
                return COMPOUND_MULTIPLIER;

            case "3":
            case "SET":
            case "SETTER":
            case "OVERRIDE":
                return SETTER;

            default:
                return null;
        }
    }
}
