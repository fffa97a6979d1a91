/*
 * Returns the players within a fixed radius of any location inherited through the skill metadata,
 * excluding the caster. The radius is read once at load and squared on each call.
 */
package io.lumine.mythic.core.skills.targeters;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.Collection;

@MythicTargeter(
	 author = "Corvin",
	 name = "playersNearTargetLocations",
	 aliases = {"playersNearTargetLocation","PNTL"},
	 description = "Targets all players near the inherited locations"
)
public class PlayersNearTargetLocationsTargeter extends IEntitySelector {
	double radius;

	public PlayersNearTargetLocationsTargeter(SkillExecutor manager, MythicLineConfig mlc) {
		super(manager, mlc);
		this.radius = mlc.getDouble(new String[] {"radius","r"}, 5);
	}

	@Override
	public Collection<AbstractEntity> getEntities(SkillMetadata data) {
		Collection<AbstractEntity> targets = Lists.newArrayList();

		// If getMetaLocations yields no locations, the inner loop never runs and the result is
		// empty.
		Collection<AbstractLocation> baseLocations = this.getMetaLocations(data);
		double range = Math.pow(this.radius, 2);

		for (AbstractEntity p : data.getCaster().getEntity().getWorld().getPlayers()) {
			if (!data.getCaster().getLocation().getWorld().equals(p.getWorld())) continue;
			// Unique ids are compared so the caster is never added as its own target.
			if (p.getUniqueId().equals(data.getCaster().getEntity().getUniqueId())) continue;
			for (AbstractLocation l : baseLocations) {
				if (distanceSquared(l, p) < range) {
					targets.add(p);
					// Leaving at the first location in range keeps a player who is near several
					// base locations from being added more than once in its pass.
					break;
				}
			}
		}
		return targets;
	}
}
