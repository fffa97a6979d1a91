/*
 * Location condition that passes when the location's world name is in a set built once at
 * construction from the inline value and the world/w option, each split on commas; check then only
 * does a set lookup.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.ILocationCondition;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@MythicCondition(author = "skillwright", name = "world", aliases = {}, description = "Checks the name of the target world.")
public class WorldCondition extends SkillCondition implements ILocationCondition {
	@MythicField(name = "world", aliases= "w", description = "The worlds to check", defValue = "tutorial_world")
	private String world;
	private Set<String> data = new HashSet<>();

	public WorldCondition(String line, MythicLineConfig mlc) {
		super(line);
		// Names are not trimmed, so a value like 'a, b' stores ' b' with its leading space, and
		// matching is exact and case-sensitive.
		for (String s : this.conditionVar.split(",")) {
			data.add(s);
		}
		this.world = mlc.getString(new String[] { "world", "w" }, "tutorial_world", conditionVar);
		// Names that appear in both sources collapse to one entry.
		data.addAll(Arrays.asList(world.split(",")));
	}

	@Override
	public boolean check(AbstractLocation l) {
		return data.contains(l.getWorld().getName());
	}
}
