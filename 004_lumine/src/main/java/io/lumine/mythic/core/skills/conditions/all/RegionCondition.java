/*
 * Checks whether a target location lies inside a configured WorldGuard region, and passes every
 * location when WorldGuard support is absent. The region name is read once at construction, and
 * each check asks the compatibility layer's WorldGuard hook.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.ILocationCondition;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.compatibility.WorldGuardSupport;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.Optional;

@MythicCondition(author = "Mira Solt", name = "region", aliases = {"inregion"}, description = "If the target is within the given WorldGuard region")
public class RegionCondition extends SkillCondition implements ILocationCondition {

	@MythicField(name = "region", aliases = { "r" }, description = "The region to check")
	private String regionName;

	public RegionCondition(String line, MythicLineConfig mlc) {
		super(line);

		// Any of the keys region, r, name or n sets the region; if none is given, the condition's
		// own inline value is used.
		this.regionName = mlc.getString(new String[] { "region", "r", "name", "n" }, this.conditionVar);
	}

	@Override
	public boolean check(AbstractLocation target) {
		Optional<WorldGuardSupport> wg = MythicBukkit.inst().getCompatibility().getWorldGuard();
		// Without WorldGuard the condition passes instead of blocking the skill.
		if (!wg.isPresent())
			return true;

		return wg.get().isLocationInRegions(target, this.regionName);
	}
}
