/*
 * Returns one entry of a supplied list, chosen by a random index on each call. It carries no
 * registration annotation and is built directly from an executor and a list, with zero used
 * arguments.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import com.google.common.collect.Lists;

import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.StringPlaceholder;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class RandomLinePlaceholder extends GenericPlaceholder<String> implements StringPlaceholder {

    private List<String> values = Lists.newArrayList();

    public RandomLinePlaceholder(PlaceholderExecutor manager, List<String> values) {
        super(GenericPlaceholderArguments.builder().usedPlaceholderArguments((short) 0).manager(manager).build());
        // The passed list replaces the empty default and is kept by reference. An empty list has
        // no index to return.
        this.values = values;
    }

    @Nullable
    @Override
    public String applyWithMetaKeywords(PlaceholderContext placeholderContext) {
        return values.get(Numbers.randomInt(values.size()));
    }
}
