package io.lumine.mythic.core.skills.placeholders.types;

import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;

import javax.annotation.Nullable;

/**
 * Entity-scoped placeholder whose values are numbers; they are widened to Double and rounded when
 * turned into strings.
 */
public abstract class NumericEntityScopedPlaceholder extends EntityScopedPlaceholder<Double> {
    /**
     * Number of decimal places to round to; a negative value disables rounding
     */
    private int rounding = 2;

    public NumericEntityScopedPlaceholder(EntityScopedPlaceholderArguments context) {
        super(context);
        // Without a config the field keeps its declared default of 2 places.
        if (context.config == null) return;
        rounding = context.config.getInteger(new String[]{"rounding", "round", "r"}, 2);
    }

    /**
     * Like the other constructor, but the caller-supplied rounding applies when there is no config
     * or the config sets none of its keys.
     */
    public NumericEntityScopedPlaceholder(EntityScopedPlaceholderArguments context, int rounding) {
        super(context);
        if (context.config == null) {
            this.rounding = rounding;
            return;
        }
        // The keys "rounding", "round" and "r" are all accepted; the supplied default is used when
        // none is present.
        this.rounding = context.config.getInteger(new String[]{"rounding", "round", "r"}, rounding);
    }

    /**
     * Handles fetching the value for the target specified by the context provided
     *
     * @param placeholderContext contains the target as well as things
     *                           like the trigger's target or parent.
     * @return the result. Null if the value is not available
     */
    @Override
    @Nullable
    public Double applyToScope(PlaceholderContext placeholderContext) {
        final Number ret = applyToScopeWithNumericFormatting(placeholderContext);
        // Null passes through so an unavailable value stays distinguishable from zero.
        return ret != null ? ret.doubleValue() : null;
    }

    @Nullable
    public abstract Number applyToScopeWithNumericFormatting(PlaceholderContext placeholderContext);

    @Override
    public String convertType(Double parsedPlaceholder) {
        if (rounding < 0) return String.valueOf(parsedPlaceholder);
        // Zero places prints as an integer, e.g. 3.7 gives "4" rather than "4.0".
        if (rounding == 0) return String.valueOf(Numbers.toInt(Numbers.round(parsedPlaceholder, rounding)));
        // Example: with rounding 2, 3.14159 gives "3.14".
        return String.valueOf(Numbers.round(parsedPlaceholder, rounding));
    }

    @Override
    public Class<Double> getParsedValueClass() {
        return Double.class;
    }
}
