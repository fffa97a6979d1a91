/*
 * Picks a string from a config section by testing each entry's conditions against the caster in
 * key order. The first entry whose conditions all pass supplies its Value; otherwise the Default
 * is used, or null when there is no Default. Parsing runs in the skill manager's second pass, so
 * until that pass runs, values is empty and defaultValue null, and apply returns null.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.utils.metadata.Pair;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.StringPlaceholder;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class ConditionalPlaceholder extends GenericPlaceholder<String> implements StringPlaceholder
{
	/**
	 * One pair per non-Default config key: the entry's Value placeholder and its parsed condition
	 * list, in the order getKeys returns the keys.
	 */
	private final List<Pair<PlaceholderString, List<SkillCondition>>> values = Lists.newArrayList();
	private PlaceholderString defaultValue;

	public ConditionalPlaceholder(PlaceholderExecutor manager, MythicConfig config) {
		// No placeholder arguments are used; all input comes from the config section.
		super(GenericPlaceholderArguments.builder().usedPlaceholderArguments((short) 0).manager(manager).build());
		// Conditions are resolved through the skill manager inside this queued task, so the
		// section is read when the second pass runs, not during construction.
		manager.getPlugin().getSkillManager().queueSecondPass(() ->
		{
			this.defaultValue = config.getPlaceholderString("Default", null);
			for (String node : config.getKeys())
			{
				// "Default" holds the fallback value and is not an entry to test.
				if (node.equals("Default")) continue;

				MythicConfig nestedConfig = config.getNestedConfig(node);
				// Every other key is a nested section holding a Value and a Conditions list of
				// condition lines.
				PlaceholderString value = nestedConfig.getPlaceholderString("Value");

				List<SkillCondition> conditions = Lists.newArrayList();
				for (String line : nestedConfig.getStringList("Conditions"))
					conditions.add(manager.getPlugin().getSkillManager().getCondition(line));

				values.add(Pair.of(value, conditions));
			}
		});
	}

	@Nullable
	@Override
	public String applyWithMetaKeywords(PlaceholderContext placeholderContext)
	{
		for (Pair<PlaceholderString, List<SkillCondition>> entry : values)
		{
			// Every condition of an entry must pass; entries without conditions match
			Iterator<SkillCondition> iterator = entry.getValue().iterator();
			boolean matches = true;
			while (matches && iterator.hasNext())
			{
				SkillCondition condition = iterator.next();
				// When the context's metadata is not SkillMetadata, no condition can fail, so the
				// entry counts as a match.
				if (placeholderContext.meta() instanceof SkillMetadata skillMetadata && !condition.evaluateCaster(skillMetadata))
					matches = false;
			}
			if (matches)
				return entry.getKey().get(placeholderContext);
		}

		// This is reached only when no entry matched, including when values is still empty.
		return this.defaultValue == null ? null : this.defaultValue.get(placeholderContext);
	}
}
