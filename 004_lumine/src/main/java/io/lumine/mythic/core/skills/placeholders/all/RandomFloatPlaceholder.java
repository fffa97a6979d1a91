/*
 * Produces a fresh random float on each evaluation from a range built once at construction. The
 * extra argument segments are joined back with dots, so keys 1, 5-3 and 7 become the single string
 * 1.5-3.7 before RandomFloat receives it.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.bukkit.utils.numbers.RandomFloat;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.segments.types.GenericPlaceholderSegment;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.FloatPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "random.float", version = "5.2", usedPlaceholderArguments = -1)
public class RandomFloatPlaceholder extends GenericPlaceholder<Float> implements FloatPlaceholder {
    private final RandomFloat randomFloat;

    public RandomFloatPlaceholder(@NotNull GenericPlaceholderArguments metaContext) {
        super(metaContext);
        this.randomFloat = new RandomFloat(collapseArgs(getPlaceholderSegmentsManager().getExtraArgs().stream().map(GenericPlaceholderSegment::key).toArray(String[]::new)));
    }

    /**
     * Restores the dots that splitting into segments removed, so decimal points in the range
     * survive.
     */
    private String collapseArgs(String[] args) {
        return String.join(".", args);
    }

    @Override
    @Nullable
    public Float applyWithMetaKeywords(PlaceholderContext placeholderContext) {
        // Only the sampling repeats per call; the context is not read and the range never changes
        // after construction.
        return randomFloat.get();
    }
}
