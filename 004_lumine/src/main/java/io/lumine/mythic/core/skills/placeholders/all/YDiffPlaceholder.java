/*
 * Computes how far the resolved target location sits above the caster, as a plain number.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.NumericEntityScopedPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(
    placeholder = "ydiff")

public class YDiffPlaceholder extends NumericEntityScopedPlaceholder {
    public YDiffPlaceholder(EntityScopedPlaceholder.EntityScopedPlaceholderArguments context) {
        super(context);
    }

    @Override
    public Number applyToScopeWithNumericFormatting(PlaceholderContext placeholderContext) {

        // The target height comes from the scoped location and the caster height from the caster
        // entity. For example, a target at Y 70 and a caster at Y 64 give 6, and a lower target
        // gives a negative value.
        double tY = getLocation.get(placeholderContext).getY();
        double cY = placeholderContext.meta().getCaster().getEntity().getLocation().getY();

        return tY - cY;
    }
}
