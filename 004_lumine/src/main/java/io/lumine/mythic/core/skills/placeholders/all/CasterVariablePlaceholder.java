/*
 * A variable placeholder bound to the caster's scope. The only thing it supplies to
 * ScopedVariablePlaceholder is the registry to read from.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.ScopedVariablePlaceholder;
import io.lumine.mythic.core.skills.variables.VariableRegistry;
import io.lumine.mythic.core.skills.variables.VariableScope;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "caster.var", version = "5.4")
public class CasterVariablePlaceholder extends ScopedVariablePlaceholder
{
	public CasterVariablePlaceholder(GenericPlaceholderArguments metaContext) throws IllegalArgumentException {
		super(metaContext);
	}

	@Override @Nullable
	protected VariableRegistry getRegistry(PlaceholderContext context)
	{
		// The registry is chosen by VariableScope.CASTER, using the context's skill metadata and
		// entity, through the plugin's variable manager. The result may be null.
		return manager.getPlugin().getVariableManager().getRegistry(VariableScope.CASTER, context.meta(), context.entity());
	}
}
