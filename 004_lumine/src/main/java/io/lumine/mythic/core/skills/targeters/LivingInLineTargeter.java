/*
 * Finds living entities along straight lines from a start point to each current target. The start
 * is the caster's location, or a copy of the origin when fromorigin is set. Location targets are
 * used if present, otherwise entity targets, and with neither the result is empty. Candidates are
 * gathered once, then each line is walked in steps of radius length, and any candidate within
 * radius of a step point is kept.
 */
package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.Collection;
import java.util.HashSet;

@MythicTargeter(
	author = "Wendrel",
	name = "livingInLine",
	aliases = {
		"entitiesInLine", "livingEntitiesInLine", "LEIL", "EIL"
	},
	description = "Targets random points in a cone shape"
)
public class LivingInLineTargeter extends IEntitySelector {

	protected PlaceholderDouble radius;
	protected boolean fromOrigin = false;

	public LivingInLineTargeter(SkillExecutor manager, MythicLineConfig mlc) {
		super(manager, mlc);

		radius = mlc.getPlaceholderDouble(new String[] {"radius", "r"}, 1.0);
		fromOrigin = mlc.getBoolean(new String[] {"fromorigin", "fo"}, false);
	}

	@Override
	public Collection<AbstractEntity> getEntities(SkillMetadata data) {
		final HashSet<AbstractEntity> targets = new HashSet<>();
		final double radius = this.radius.get(data);
		final double radiusSq = radius * radius;
		AbstractLocation sl;
		if (this.fromOrigin) {
			sl = data.getOrigin().clone();
		} else {
			sl = data.getCaster().getLocation();
		}

		// Ends up as the largest squared distance from the start to any target, and never less
		// than 1. Candidates beyond it are skipped. Example: targets 3 and 5 blocks away give 25.
		double range = 1;

		if (data.getLocationTargets() != null && data.getLocationTargets().size() > 0) {
			for (AbstractLocation l : data.getLocationTargets()) {
				double d = l.distanceSquared(sl);
				if (d > range) {
					range = d;
				}
			}
		} else if (data.getEntityTargets() != null && data.getEntityTargets().size() > 0) {
			for (AbstractEntity l : data.getEntityTargets()) {
				final double d = l.getLocation().distanceSquared(sl);
				if (d > range) {
					range = d;
				}
			}
		} else {
			return targets;
		}

		final SkillCaster caster = data.getCaster();
		final HashSet<AbstractEntity> possible = new HashSet<>();
		for (AbstractEntity p : caster.getEntity().getWorld().getLivingEntities()) {
			// Skips entities in another world, and the caster itself.
			if (caster.getLocation().getWorld().equals(p.getWorld())
			&& !p.getUniqueId().equals(caster.getEntity().getUniqueId())
			&& (distanceSquared(sl, p) <= range)
			) {
				possible.add(p);
			}
		}

		if (data.getLocationTargets() != null && data.getLocationTargets().size() > 0) {
			data.getLocationTargets().forEach(l -> {
				// Number of steps needed to reach the target. Example: 7 blocks with radius 2
				// gives ceil(3.5) = 4, sampling points 2, 4, 6 and 8 blocks out. A target at the
				// start gives 0 and returns before the zero vector would be normalized.
				final int c = (int) Math.ceil(sl.distance(l) / radius);
				if (c <= 0) {
					return;
				}
				final AbstractVector v = l.toVector().subtract(sl.toVector()).normalize().multiply(radius);
				final AbstractLocation l2 = sl.clone();
				for (int i = 0; i < c; i++) {
					l2.add(v);
					for (AbstractEntity e : possible) {
						if (distanceSquared(l2, e) <= radiusSq) {
							targets.add(e);
						}
					}
				}
			});
		} else if (data.getEntityTargets() != null && data.getEntityTargets().size() > 0) {
			// Same walk as above, using each target entity's location.
			data.getEntityTargets().forEach(ee -> {
				final AbstractLocation l = ee.getLocation();
				final int c = (int) Math.ceil(sl.distance(l) / radius);
				if (c <= 0) {
					return;
				}
				final AbstractVector v = l.toVector().subtract(sl.toVector()).normalize().multiply(radius);
				final AbstractLocation l2 = sl.clone();
				for (int i = 0; i < c; i++) {
					l2.add(v);
					for (AbstractEntity e : possible) {
						if (distanceSquared(l2, e) <= radiusSq) {
							targets.add(e);
						}
					}
				}
			});
		}

		return targets;
	}

}
