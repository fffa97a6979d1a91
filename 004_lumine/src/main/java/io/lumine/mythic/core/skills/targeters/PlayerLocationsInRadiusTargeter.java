/*
 * Collects the locations of players closer to the caster's entity than a fixed radius, and raises
 * each location by a vertical offset. The radius and offset are read once when the targeter is
 * built. getLocations compares squared distances against the squared radius.
 */
package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.Collection;
import java.util.HashSet;

/**
 * Targets the locations of all players in a radius around the caster
 */
@MythicTargeter(author = "Corvin", name = "PlayerLocationsInRadius", aliases = {"LocationRadius", "PLIR", "PLR"}, description = "Targets the locations of all players in a given radius around the caster")
public class PlayerLocationsInRadiusTargeter extends ILocationSelector {
	double radius;
	double yOffset;

	public PlayerLocationsInRadiusTargeter(SkillExecutor manager, MythicLineConfig mlc) {
		super(manager, mlc);
		this.radius = mlc.getDouble("radius", 5.0);
		// When both radius and r are given, r wins, because it is read last with radius as its
		// default; with neither key the radius is 5.
		this.radius = mlc.getDouble("r", this.radius);
		
		this.yOffset = mlc.getDouble("yoffset", 0.0);
		// The same pattern lets y override yoffset, which defaults to 0.
		this.yOffset = mlc.getDouble("y", this.yOffset);
	}
	
	@Override
	public Collection<AbstractLocation> getLocations(SkillMetadata data) {	
		SkillCaster caster = data.getCaster();

		HashSet<AbstractLocation> targets = new HashSet<>();
		// Squaring once lets each player be tested with distanceSquared instead of a square root.
		double r = this.radius * this.radius;

		for (AbstractPlayer p : caster.getEntity().getWorld().getPlayers()) {
			if (!caster.getLocation().getWorld().equals(p.getWorld())) continue;
			// The test is strict: with radius 5, r is 25, so a player exactly 5 blocks away is
			// left out.
			if (caster.getEntity().getLocation().distanceSquared(p.getLocation()) < r) {
				AbstractLocation l = p.getLocation();
				l.add(0, this.yOffset, 0);
				targets.add(l);
			}
		}
		return targets;
	}
}
