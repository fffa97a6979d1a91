/*
 * Reads the armor value of the entity chosen by the placeholder's scope and returns it as a raw
 * number, leaving its formatting to the numeric entity-scoped base class.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.NumericEntityScopedPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "armor")
public class ArmorPlaceholder extends NumericEntityScopedPlaceholder
{
	public ArmorPlaceholder(EntityScopedPlaceholderArguments context) {
		super(context);
	}

	@Override
	@Nullable
	public Number applyToScopeWithNumericFormatting(PlaceholderContext placeholderContext)
	{
		// getEntity resolves the scoped entity from the context; getArmor gives its armor value.
		return getEntity.get(placeholderContext).getArmor();
	}
}
