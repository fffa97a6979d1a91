/*
 * Collects living entities whose distance from a centre lies strictly between a minimum and a
 * maximum radius. Here the centre is the caster's location, and subclasses pass their own point.
 * The bounds are placeholders read on each call, and results go into a set, so each entity appears
 * once.
 */
package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.Collection;
import java.util.HashSet;

@MythicTargeter(
	author = "Marlow",
	name = "entitiesInRing",
	aliases = "EIRR",
	description = "Targets all entities in a ring"
)
public class EntitiesInRingTargeter extends IEntitySelector {
	
	protected PlaceholderDouble min, max;
	
	public EntitiesInRingTargeter(SkillExecutor manager, MythicLineConfig mlc) {
		super(manager, mlc);
		this.min = mlc.getPlaceholderDouble(new String[] { "min", "minrange" }, 5);
		this.max = mlc.getPlaceholderDouble(new String[] { "max", "maxrange" }, 10.0);
	}

	@Override
	public Collection<AbstractEntity> getEntities(SkillMetadata data) {
		return getEntitiesInRing(data, data.getCaster().getLocation());
	}

	protected Collection<AbstractEntity> getEntitiesInRing(SkillMetadata data, AbstractLocation origin) {
		HashSet<AbstractEntity> targets = new HashSet<>();
		// Both bounds are squared so they can be compared with the squared distance without a
		// square root. With min 5 and max 10, an entity 7 away gives 49, which is inside 25..100.
		// One exactly 10 away gives 100 and is left out, because both tests are strict.
		double max = Math.pow(this.max.get(data), 2);
		double min = Math.pow(this.min.get(data), 2);
		for (AbstractEntity e : origin.getWorld().getLivingEntities()) {
			if (!origin.getWorld().equals(e.getWorld())) continue;
			double dist = this.distanceSquared(origin, e);
			if (dist < max && dist > min)
				targets.add(e);
		}
		return targets;
	}
}
