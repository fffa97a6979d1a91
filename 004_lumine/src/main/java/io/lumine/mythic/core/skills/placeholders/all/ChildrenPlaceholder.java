/*
 * Lists the children of the scoped entity's ActiveMob as UUID strings, or returns null when the
 * entity has no ActiveMob.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.ListPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "children")
public class ChildrenPlaceholder extends EntityScopedPlaceholder<List> implements ListPlaceholder
{
	public ChildrenPlaceholder(EntityScopedPlaceholderArguments arguments) {
		super(arguments);
	}

	@Override @Nullable
	public List<String> applyToScope(PlaceholderContext placeholderContext)
	{
		// Without an ActiveMob there are no children to report, so the placeholder stays
		// unresolved.
		ActiveMob am = getActiveMob(placeholderContext);
		if (am == null)
			return null;

		// Stream.toList returns an unmodifiable list in the iteration order of getChildrenUUID.
		return am.getChildrenUUID().stream().map(UUID::toString).toList();
	}
}
