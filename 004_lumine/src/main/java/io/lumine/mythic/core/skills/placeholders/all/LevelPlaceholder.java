/*
 * Returns the level of the scoped entity as seen by the skill system, looking up its caster
 * wrapper through the plugin's skill manager.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.NumericEntityScopedPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "level", aliases = { "lvl" })
public class LevelPlaceholder extends NumericEntityScopedPlaceholder {

    public LevelPlaceholder(EntityScopedPlaceholder.EntityScopedPlaceholderArguments context) {
        super(context, 0);
    }

    @Override
    public @Nullable Number applyToScopeWithNumericFormatting(PlaceholderContext placeholderContext) {
        // The caster wrapper is fetched for the scoped entity on every call, and its level is
        // returned as the numeric result.
        return this.manager
                .getPlugin()
                .getSkillManager()
                .getCaster(this.getEntity
                        .get(placeholderContext))
                .getLevel();
    }
}
