/*
 * Returns the level of one enchantment on the item the scoped entity holds, with the enchantment
 * named by the placeholder's single argument.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.segments.types.ResolvedPlaceholderSegment;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.IntegerPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(
        placeholder = "heldenchantlevel",
        aliases = { },
        usedPlaceholderArguments = 1
)
public class HeldEnchantPlaceholder extends EntityScopedPlaceholder<Integer> implements IntegerPlaceholder {

    private final ResolvedPlaceholderSegment<PlaceholderString> enchantmentName;

    public HeldEnchantPlaceholder(EntityScopedPlaceholderArguments arguments) {
        super(arguments);

        // The enchantment name is stored as a segment and resolved per call, so it may itself be
        // built from placeholders.
        this.enchantmentName = this.getPlaceholderString(0);
    }

    @Override
    public Integer applyToScope(PlaceholderContext placeholderContext) {
        // If the name cannot be resolved, null is passed to the entity's lookup, and the level it
        // reports for that case is returned as is.
        return this.getEntity.get(placeholderContext).getEnchantmentLevelHeld(this.enchantmentName.getOrDefault(placeholderContext, PlaceholderString::get, null));
    }
}
