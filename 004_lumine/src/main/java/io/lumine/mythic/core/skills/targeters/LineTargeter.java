/*
 * Produces evenly spaced points on straight lines from a start point toward each target. The
 * spacing comes from "radius". The start is the caster's location, or a copy of the skill origin
 * when "fromorigin" is set. Location targets are used if there are any; entity targets are used
 * only when there are none. The start and target points themselves are never included.
 */
package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.Collection;
import java.util.HashSet;

@MythicTargeter(author = "Ravenmoor", name = "line", aliases = { }, 
description = "Targets points in a line from the caster to the target location")
public class LineTargeter extends ILocationSelector {

	protected float radius = 1;

	protected float radiusSq;

	protected boolean fromOrigin = false; 

	public LineTargeter(SkillExecutor manager, MythicLineConfig mlc) {
		super(manager, mlc);

		this.radius = mlc.getFloat(new String[] { "radius", "r" }, radius);
		this.fromOrigin = mlc.getBoolean(new String[] { "fromorigin", "fo" }, false);

		radiusSq = radius * radius;
	}


	@Override
	public Collection<AbstractLocation> getLocations(SkillMetadata data) {
		HashSet<AbstractLocation> targets = new HashSet<>();

		// The start point is only read: each line is stepped along its own clone, so every target
		// begins from the same point.
		AbstractLocation sl = fromOrigin ? data.getOrigin().clone() : data.getCaster().getLocation();

		if (data.getLocationTargets() != null && data.getLocationTargets().size() > 0) {

			data.getLocationTargets().forEach(l -> {
				// For example, at distance 10 with radius 3, ceil(3.33) - 1 = 3 points are placed
				// at 3, 6 and 9 blocks. A target no farther away than one radius gives c <= 0 and
				// adds nothing, which also avoids normalizing a zero-length vector.
				int c = (int)Math.ceil(sl.distance(l)/radius) - 1;
				if(c <= 0) {return;}
				// The step vector points toward the target and has a length equal to the spacing.
				AbstractVector v = l.toVector().subtract(sl.toVector()).normalize().multiply(radius);
				AbstractLocation l2 = sl.clone();
				for (int i = 0; i < c; i++) {
						l2.add(v);
						// l2 keeps moving along the line, so a clone is stored for each point.
						targets.add(l2.clone());
				}
			});
		} 
		else if (data.getEntityTargets() != null && data.getEntityTargets().size() > 0) {

		    data.getEntityTargets().forEach(ee -> {
				AbstractLocation l = ee.getLocation();
				int c = (int)Math.ceil(sl.distance(l)/radius) - 1;
				if(c <= 0) {return;}
				AbstractVector v = l.toVector().subtract(sl.toVector()).normalize().multiply(radius);
				AbstractLocation l2 = sl.clone();
				for (int i = 0; i < c; i++) {
						l2.add(v);
						targets.add(l2.clone());
				}
		    });
		}

		return targets;
	}
}
