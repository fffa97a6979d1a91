/*
 * Resolves the "trigger.stat" placeholder to the value of a named stat for the trigger held in the
 * placeholder meta. Both lookups go through the plugin's stat manager, reached via the executor.
 * It first finds the stat type by name, then finds the trigger's stat registry. If either lookup
 * is empty, the result is "0".
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.skills.placeholders.types.MetaPlaceholder;
import io.lumine.mythic.core.skills.stats.StatRegistry;
import io.lumine.mythic.core.skills.stats.StatType;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import java.util.Optional;

@MythicPlaceholder(
		placeholder = "trigger.stat",
		version = "5.4"
		)
public class TriggerStatPlaceholder implements MetaPlaceholder {
	private final PlaceholderExecutor manager;

	public TriggerStatPlaceholder(PlaceholderExecutor manager) {
		this.manager = manager;
	}

	@Override
	public String apply(PlaceholderMeta meta, String input) {
		// The whole input string is used as the stat name. An unknown name returns "0" before any
		// registry lookup happens.
		Optional<StatType> maybeStat = this.manager.getPlugin().getStatManager().getStat(input);
		if(maybeStat.isEmpty()) return String.valueOf(0);
		Optional<StatRegistry> maybeRegistry = this.manager.getPlugin().getStatManager().getStatRegistry(meta.getTrigger());
		if(maybeRegistry.isEmpty()) return String.valueOf(0);
		StatRegistry statRegistry = maybeRegistry.get();
		
		// The registry's value for the stat is turned into text with String.valueOf, so it takes
		// that type's default text form.
		return String.valueOf(statRegistry.get(maybeStat.get()));
	}

}
