/*
 * Reports the global cooldown of the scoped entity when it is an active mythic mob, falling back
 * to 0 for any other entity.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.IntegerPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "globalcooldown", aliases = { "gcd" })
public class GlobalCooldownPlaceholder extends EntityScopedPlaceholder<Integer> implements IntegerPlaceholder {

    public GlobalCooldownPlaceholder(EntityScopedPlaceholderArguments arguments) {
        super(arguments);
    }

    @Override
    public @Nullable Integer applyToScope(PlaceholderContext placeholderContext) {
        ActiveMob am = this.getActiveMob(placeholderContext);
        // Unlike the faction or signal placeholders, a non-mythic entity yields 0 instead of null,
        // so numeric use always gets a number.
        if (am == null) return 0;
        return am.getGlobalCooldown();
    }

}
