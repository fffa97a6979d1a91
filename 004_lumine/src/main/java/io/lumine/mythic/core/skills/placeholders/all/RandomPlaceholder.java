/*
 * Returns a random integer on each call from a RandomInt built once from the first extra argument.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.bukkit.utils.numbers.RandomInt;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.IntegerPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "random", version = "5.2", usedPlaceholderArguments = 1)
public class RandomPlaceholder extends GenericPlaceholder<Integer> implements IntegerPlaceholder {
    private final RandomInt rand;

    public RandomPlaceholder(@NotNull GenericPlaceholderArguments metaContext) {
        super(metaContext);
        // Only the first extra argument is read, and unlike the float placeholders the segments
        // are not rejoined with dots.
        this.rand = new RandomInt(getPlaceholderSegmentsManager().getExtraArg(0).key());
    }

    @Override
    @Nullable
    public Integer applyWithMetaKeywords(PlaceholderContext placeholderContext) {
        // The context is ignored; each call simply samples the fixed range again.
        return rand.get();
    }
}
