/*
 * Collects the entities within a configurable radius of a point, by default the caster's location.
 * The world supplies candidates near that point through a filter that combines the living-only
 * setting with an optional extra predicate. The caster is then dropped, and each remaining entity
 * must lie strictly inside the radius. The caster is added back last only when the inherited
 * targetSelf flag is set.
 */
package io.lumine.mythic.core.skills.targeters;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Predicate;

@MythicTargeter(author = "Quillmark",
		name = "entitiesInRadius",
		aliases = {"livingEntitiesInRadius",
				"livingInRadius",
				"allInRadius",
				"EIR"},
		description = "Targets entities around the caster")
public class EntitiesInRadiusTargeter extends IEntitySelector {

	// Chosen once in the constructor: the liveness check when living-only is on (the default),
	// otherwise a predicate that accepts every entity.
	protected Predicate<AbstractEntity> livingOnly;
	protected PlaceholderDouble radius;

	public EntitiesInRadiusTargeter(SkillExecutor manager, MythicLineConfig mlc) {
		super(manager, mlc);
		// Kept as a placeholder so the radius is resolved on each cast from the skill metadata; it
		// defaults to 5.
		radius = PlaceholderDouble.of(mlc.getString(new String[] { "radius", "r" }, "5"));
		boolean livingOnly = mlc.getBoolean(new String[] { "livingonly", "living", "l" }, true);
		this.livingOnly = livingOnly ? AbstractEntity::isLiving : ae -> true;
	}


	@Override
	public Collection<AbstractEntity> getEntities(SkillMetadata data) {
		return getEntitiesNearPoint(data, livingOnly, data.getCaster().getLocation());
	}

	// Passes a null filter, so only the living-only check limits the candidates.
	protected Collection<AbstractEntity> getEntitiesNearPoint(SkillMetadata data, AbstractLocation location) {
		return getEntitiesNearPoint(data, null, location);
	}

	protected Collection<AbstractEntity> getEntitiesNearPoint(SkillMetadata data, Predicate<AbstractEntity> filter, AbstractLocation location) {
		ArrayList<AbstractEntity> targets = Lists.newArrayList();
		double r = radius.get(data);
		// Squared so distances can be compared without a square root; with r = 5, radiusSq is 25,
		// and an entity exactly 5 blocks away fails the strict less-than test below.
		double radiusSq = r * r;
		Predicate<AbstractEntity> entityFilter = ae -> {
			if (!livingOnly.test(ae)) return false;
			if (filter == null) return true;
			return filter.test(ae);
		};
		for (AbstractEntity entity : location.getWorld().getEntitiesNearLocation(location, r, entityFilter)) {
			// Compares unique IDs to skip the caster, so it can appear at most once, through
			// targetSelf.
			if (!entity.getUniqueId().equals(data.getCaster().getEntity().getUniqueId()))
				if (distanceSquared(location, entity) < radiusSq)
					targets.add(entity);
		}
		if (targetSelf) {
			targets.add(data.getCaster().getEntity());
		}
		return targets;
	}
}
