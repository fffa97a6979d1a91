/*
 * Tests whether a location's world environment is in a configured comma-separated list, default
 * THE_END, by uppercasing both sides and checking set membership.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.ILocationCondition;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.HashSet;
import java.util.Set;

@MythicCondition(author = "ExampleDev", name = "dimension", aliases = {"environment" },
		description = "Tests if the target is within a certain dimension")
public class DimensionCondition extends SkillCondition implements ILocationCondition {

	@MythicField(name = "dimension", aliases = { "d", "environment", "env" }, description = "A list of dimensions to check")
	private final Set<String> dimension = new HashSet<>();

	public DimensionCondition(String line, MythicLineConfig mlc) {
		super(line);
		String dimensions = mlc.getString(new String[] { "dimension", "d", "environment", "env" }, "THE_END", conditionVar);
		for (String name : dimensions.split(",")) {
			// Uppercasing lets 'nether' match the environment name NETHER computed in check.
			this.dimension.add(name.toUpperCase());
		}

	}

	@Override
	public boolean check(AbstractLocation target) {
		// The location is adapted to Bukkit so the world's Environment enum can be read, and its
		// name becomes the comparison key.
		String env = BukkitAdapter.adapt(target).getWorld().getEnvironment().toString().toUpperCase();

		MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "DimensionCondition checking {0} contains {1}",
				dimension.toString(), env);
		// Only whole names match, so 'end' will not match THE_END.
		return this.dimension.contains(env);
	}
}
