/*
 * Targets entities in a configurable shape around the caster, with a sphere as the default. The
 * constructor picks a shape from the "shape" key and fixes a living-only predicate. Subclasses
 * share both and change only the centre point they pass to getEntitiesNearPoint.
 */
package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.targeters.shapes.ITargeterShape;
import io.lumine.mythic.core.skills.targeters.shapes.TargeterShapes;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.Collection;
import java.util.function.Predicate;

@MythicTargeter(
	author = "Rowan",
	name = "EntitiesNearby",
	aliases = { "NearbyEntities", "entitiesInRadius", "livingEntitiesInRadius", "livingInRadius", "allInRadius", "EIR"},
	description = "Targets entities around the caster"
)
public class EntitiesNearbyTargeter extends IEntitySelector {
	protected ITargeterShape shape;
	
	// Accepts only living entities when livingonly is true, which is the default, and accepts
	// every entity otherwise.
	protected Predicate<AbstractEntity> livingOnly;

	
	public EntitiesNearbyTargeter(SkillExecutor manager, MythicLineConfig mlc) {
		super(manager, mlc);
		
		String shapeName = mlc.getString(new String[] {"shape"}, "SPHERE");
		// The shape is created from the same line config, so its own keys sit on the same targeter
		// line.
		this.shape = TargeterShapes.from(shapeName).create(mlc);
		
		boolean livingOnly = mlc.getBoolean(new String[] { "livingonly", "living", "l" }, true);
		if (livingOnly) 
			this.livingOnly = (ae) -> { return ae.isLiving(); };
		else 
			this.livingOnly = (ae) -> { return true; };
	}

	@Override
	public Collection<AbstractEntity> getEntities(SkillMetadata data) {
		return getEntitiesNearPoint(data, this.livingOnly, data.getCaster().getLocation());
	}
	
	
	// Overload for subclasses that have no extra filter; it passes null.
	protected Collection<AbstractEntity> getEntitiesNearPoint(SkillMetadata data, AbstractLocation location) {
		return getEntitiesNearPoint(data, null, location);
	}

	protected Collection<AbstractEntity> getEntitiesNearPoint(SkillMetadata data, Predicate<AbstractEntity> filter, AbstractLocation location) {
		Predicate<AbstractEntity> entityFilter = ae -> {
			if (!this.livingOnly.test(ae)) return false;
			return filter == null || filter.test(ae);
		};		
		// The result comes from the shape, which is given the centre and the living-only
		// predicate.
		return this.shape.getEntities(data, location, this.livingOnly);
	}
}
