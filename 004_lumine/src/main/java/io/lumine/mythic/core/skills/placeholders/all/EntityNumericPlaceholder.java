/*
 * Holds a rounding setting read from a line config and uses it to turn numbers into strings.
 * Negative rounding prints the full double, zero prints a whole number, and a positive value
 * rounds to that many decimal places.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;

/**
 * Formats numeric placeholder values with a configurable rounding.
 *
 */
@Deprecated
public class EntityNumericPlaceholder {

    protected final PlaceholderExecutor manager;
    /**
     * -1 means no rounding. It survives only when the first constructor gets a null config.
     */
    private int rounding = -1;

    public EntityNumericPlaceholder(PlaceholderExecutor manager, MythicLineConfig config) {
        this.manager = manager;
        if (config == null) {
            return;
        }
        // Any of the keys rounding, round or r sets the value, and it defaults to 2 places when
        // none is present.
        rounding = config.getInteger(new String[] {"rounding", "round", "r" }, 2);
    }

    public EntityNumericPlaceholder(PlaceholderExecutor manager, MythicLineConfig config, int rounding) {
        this.manager = manager;
        this.rounding = rounding;
        if (config == null) {
            return;
        }
        // A config value overrides the rounding argument, which then serves only as the default.
        this.rounding = config.getInteger(new String[] {"rounding", "round", "r" }, rounding);
    }

    protected String format(Number number) {
        if (rounding < 0) {
            return String.valueOf(number.doubleValue());
        }

        if (rounding == 0) {
            // The number is rounded to no decimals, then converted to int, so the printed text has
            // no trailing .0 the way a double would.
            return String.valueOf(Numbers.toInt(Numbers.round(number.doubleValue(), rounding)));
        }

        return String.valueOf(Numbers.round(number.doubleValue(), rounding));

    }

}
