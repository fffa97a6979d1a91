/*
 * Entity condition that adapts the target to its Bukkit entity and passes when Bukkit reports it
 * frozen; the constructor reads no options.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

@MythicCondition(
		author = "Marlow",
		name = "isFrozen",
		aliases = {"freezing", "isfreezing"},
		description = "Tests if the target is frozen"
)
public class IsFrozenCondition extends SkillCondition implements IEntityCondition {
	public IsFrozenCondition(String line, MythicLineConfig mlc) {
		super(line);

	}
	@Override
	public boolean check(AbstractEntity e) {
		// No type check comes before the call, so every entity kind goes through the same Bukkit
		// isFrozen test.
		return BukkitAdapter.adapt(e).isFrozen();
	}
	
}
