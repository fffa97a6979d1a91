/*
 * Numeric placeholder that resolves to the luck value of the scoped entity, registered under the
 * single name luck.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.NumericEntityScopedPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(
        placeholder = "luck"
)
public class LuckPlaceholder extends NumericEntityScopedPlaceholder {

    public LuckPlaceholder(@NotNull EntityScopedPlaceholderArguments context) {
        super(context);
    }

    @Override
    @Nullable
    public Number applyToScopeWithNumericFormatting(PlaceholderContext placeholderContext) {
        // The entity is resolved against the given context at call time, and its luck is handed
        // back as a Number for the numeric base to format.
        return getEntity.get(placeholderContext).getLuck();
    }

}
