/*
 * Counts the children of the skill's caster.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.IntegerPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(placeholder = "caster.children.size", aliases = {})
public class ChildrenSizePlaceholder extends GenericPlaceholder<Integer> implements IntegerPlaceholder
{
	public ChildrenSizePlaceholder(GenericPlaceholderArguments arguments) {
		super(arguments);
	}

	@Override
	public Integer applyWithMetaKeywords(PlaceholderContext context)
	{
		// The count comes from the caster in the context's metadata rather than from a scoped
		// entity.
		return context.meta().getCaster().getChildren().size();
	}
}
