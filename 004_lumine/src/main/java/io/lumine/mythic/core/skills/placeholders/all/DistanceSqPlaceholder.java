package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.NumericEntityScopedPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.jetbrains.annotations.Nullable;

/**
 * <b>Placeholder Meta:</b>
 * <br>
 * {@link SkillMetadata} - The skill metadata.
 * <br>
 * <br>
 * <b>Placeholder Arguments:</b>
 * <ul>
 *     <li>(Optional) - <code>caster</code> - The target entity reference. Defaults to the caster.</li>
 * </ul>
 * <br>
 * <b>Placeholders:</b>
 * <ul>
 *     <li><code>distancesquared</code> - The squared distance between the skill caster and the scoped location, if both are in the same world.</li>
 * </ul>
 *
 */
@MythicPlaceholder(placeholder = "distancesquared", aliases = "distancesq")
public class DistanceSqPlaceholder extends NumericEntityScopedPlaceholder {
    public DistanceSqPlaceholder(EntityScopedPlaceholderArguments context) {
        super(context);
    }

    /**
     * Measures from the skill caster to the scoped location without taking the square root. For
     * example, (0,64,0) to (3,64,4) gives 25.0. Compare it against squared thresholds.
     */
    @Override public @Nullable Number applyToScopeWithNumericFormatting(PlaceholderContext placeholderContext) {
        AbstractLocation caster = placeholderContext.meta().getCaster().getEntity().getLocation();
        AbstractLocation target = getLocation.get(placeholderContext);
        // Distance across worlds has no meaning, so a world mismatch gives null instead of a
        // number.
        if (caster.getWorld().equals(target.getWorld())) {
            return caster.distanceSquared(target);
        }
        // Worlds do not match. Return null.
        return null;
    }
}
