/*
 * Returns how many stacks of a named aura the scoped entity carries. The aura name is the text
 * matched by the asterisk in the key, so "aura.<name>.stacks" and its alias "aura.<name>" resolve
 * the same way. The stack count is looked up in the aura registry held by the plugin's aura
 * manager.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.skills.auras.AuraRegistry;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.segments.SegmentSource;
import io.lumine.mythic.core.skills.placeholders.segments.types.ResolvedPlaceholderSegment;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.IntegerPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "aura.*.stacks", aliases = { "aura.*" })
public class AuraStacksPlaceholder extends EntityScopedPlaceholder<Integer> implements IntegerPlaceholder
{
	// Index 0 of the wildcard arguments, which is the part of the key matched by the asterisk.
	private final ResolvedPlaceholderSegment<PlaceholderString> auraName = getPlaceholderString(0, SegmentSource.WILDCARD_ARGS);

	public AuraStacksPlaceholder(EntityScopedPlaceholderArguments metaContext) {
		super(metaContext);
	}

	@Override
	@Nullable
	public Integer applyToScope(PlaceholderContext placeholderContext)
	{
		AbstractEntity entity = getEntity.get(placeholderContext);
		// A missing or non-living entity counts as zero stacks rather than leaving the placeholder
		// unresolved.
		if (entity == null || !entity.isLiving())
		{
			return 0;
		}
		String aura = auraName.getOrDefault(placeholderContext, PlaceholderString::get, null);
		// With no aura name there is nothing to look up, so null is returned instead of zero.
		if (aura == null)
		{
			return null;
		}

		// The lookup goes from the plugin through the skill manager to the aura manager. An entity
		// without a registry counts as zero stacks.
		AuraRegistry registry = manager.getPlugin().getSkillManager().getAuraManager().getAuraRegistry(entity);
		if (registry == null)
		{
			return 0;
		}

		return registry.getStacks(aura);
	}
}
