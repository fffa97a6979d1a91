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
 *     <li><code>distance</code> - The distance between the skill caster and the scoped location, if both are in the same world.</li>
 * </ul>
 *
 */
@MythicPlaceholder(placeholder = "distance")
public class DistancePlaceholder extends NumericEntityScopedPlaceholder {
    public DistancePlaceholder(EntityScopedPlaceholderArguments context) {
        super(context);
    }

    /**
     * Measures from the skill caster, not from the scoped entity. The scope only picks the target
     * location. For example, a caster at (0,64,0) and a target at (3,64,4) give 5.0.
     */
    @Override public @Nullable Number applyToScopeWithNumericFormatting(PlaceholderContext placeholderContext) {
        AbstractLocation caster = placeholderContext.meta().getCaster().getEntity().getLocation();
        AbstractLocation target = getLocation.get(placeholderContext);
        // Distance across worlds has no meaning, so a world mismatch gives null instead of a
        // number.
        if (caster.getWorld().equals(target.getWorld())) {
            return caster.distance(target);
        }
        // Worlds do not match. Return null.
        return null;
    }
}
