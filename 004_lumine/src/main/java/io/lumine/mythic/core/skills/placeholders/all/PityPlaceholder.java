/*
 * Numeric placeholder for a player's pity count in one category, read from the drop manager's pity
 * tracker by player UUID. The category comes from the first argument segment and defaults to
 * DEFAULT when it is absent.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.segments.types.ResolvedPlaceholderSegment;
import io.lumine.mythic.core.skills.placeholders.types.NumericEntityScopedPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.jetbrains.annotations.NotNull;

@MythicPlaceholder(placeholder = "pity", aliases = {}, usedPlaceholderArguments = 1)
public class PityPlaceholder extends NumericEntityScopedPlaceholder {

    @NotNull
    private final ResolvedPlaceholderSegment<PlaceholderString> category = getPlaceholderString(0);

    public PityPlaceholder(@NotNull EntityScopedPlaceholderArguments context) {
        super(context);
    }

    @Override
    public Number applyToScopeWithNumericFormatting(PlaceholderContext placeholderContext) {
        AbstractEntity entity = getEntity.get(placeholderContext);
        // Non-players yield 0 before any pity lookup is made.
        if (!entity.isPlayer()) return 0;
        // The category is resolved per call, so a segment that holds nested placeholders can pick
        // a different category for each evaluation.
        return manager.getPlugin().getDropManager().getPityManager()
                .getPity(entity.getUniqueId(), category.getOrDefault(
                        placeholderContext, PlaceholderString::get, "DEFAULT"
                ));
    }
}
