/*
 * Returns a random float from a range fixed at construction, formatted to two decimal places as a
 * string. Extra argument segments are rejoined with dots, so keys 0, 5-2 and 5 give 0.5-2.5.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.bukkit.utils.numbers.RandomFloat;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.segments.types.GenericPlaceholderSegment;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.StringPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import java.text.DecimalFormat;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "random.float.rounded", version = "5.2", usedPlaceholderArguments = -1)
public class RandomFloatRoundedPlaceholder extends GenericPlaceholder<String> implements StringPlaceholder {

    /**
     * The pattern 0.00 always shows two fraction digits and a leading zero. For example, 0.5
     * becomes 0.50, and 1.236 becomes 1.24 under the default half-even rounding.
     */
    private static final DecimalFormat df = new DecimalFormat("0.00");
    private final RandomFloat random;

    public RandomFloatRoundedPlaceholder(@NotNull GenericPlaceholderArguments metaContext) {
        super(metaContext);
        this.random = new RandomFloat(getPlaceholderSegmentsManager().getExtraArgs().stream().map(GenericPlaceholderSegment::key).collect(Collectors.joining(".")));
        // The base's meta keyword parser is replaced with applyDirectly after super has returned.
        metaKeywordParser = this::applyDirectly;
    }

    @Override
    @Nullable
    public String applyWithMetaKeywords(PlaceholderContext placeholderContext) {
        return df.format(random.get());
    }
}
