/*
 * Decides whether two points lie within a configured range, taking them from the caster and a
 * target entity, from two entities, or from two locations. It tests their squared distance against
 * a RangedDouble. The range text is read once in the constructor. If that text is static, it is
 * parsed once and reused. Otherwise each check parses it again.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.conditions.IEntityComparisonCondition;
import io.lumine.mythic.api.skills.conditions.ILocationComparisonCondition;
import io.lumine.mythic.api.skills.conditions.ISkillMetaComparisonCondition;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.utils.numbers.RangedDouble;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

/**
 * Provides detection whether the caster is within a range of entities
 * specified in the config
 */
@MythicCondition(author = "Ashijin", name = "distance", aliases = {}, description = "Whether the distance between the caster and target is within the given range")
public class DistanceCondition extends SkillCondition implements ISkillMetaComparisonCondition, IEntityComparisonCondition, ILocationComparisonCondition {

	@MythicField(
			name = "distance",
			aliases = "d",
			description = "The distance to match"
			)
	protected RangedDouble distance;
	
	// Raw range text, kept so that checks can resolve it again when the cached range is null.
	private PlaceholderString strDistance;

	public DistanceCondition(String line, MythicLineConfig mlc) {
		super(line);

		// If neither the distance nor the d key is set, the inline condition value is used as the
		// range.
		strDistance = mlc.getPlaceholderString(new String[] { "distance", "d" }, conditionVar);
		
		// If it's static cache the ranged double
		this.distance = strDistance.isStatic() ? new RangedDouble(strDistance.get(), true) : null;
	}

	@Override
	public boolean check(SkillMetadata meta, AbstractEntity target) {
		AbstractEntity entity = meta.getCaster().getEntity();

		/* Make sure the entity is in the same world */
		if (!entity.getWorld().equals(target.getWorld())) {
			return false;
		}

		// The squared distance is compared, so the range is in squared units: entities 4 apart
		// give 16, which falls in a range of 10 through 20 but not in one of 0 through 5. The
		// value passes through float precision first.
		double diffSq = (float) entity.getLocation().distanceSquared(target.getLocation());
		
		// A null range means the text is not static, so it is resolved with this caster and target
		// for each call.
		if ( distance == null) {
			RangedDouble distance = new RangedDouble(strDistance.get(meta, target), true);
			return distance.equals(diffSq);
		}
		return distance.equals(diffSq);
	}

	@Override
	public boolean check(AbstractEntity entity, AbstractEntity target) {
		if (!entity.getWorld().equals(target.getWorld())) {
			return false;
		}

		// This overload has no skill metadata, so any non-static text is resolved without caster
		// or target context.
		double diffSq = (float) entity.getLocation().distanceSquared(target.getLocation());
		
		if ( distance == null) {
			RangedDouble distance = new RangedDouble(strDistance.get(), true); //YAML Load Time no meta, just placeholders mostly.
			return distance.equals(diffSq);
		}
		return distance.equals(diffSq);
	}

	@Override
	public boolean check(AbstractLocation location, AbstractLocation target) {
		// Only the target location is checked for null; the first location is used directly.
		if (target == null) {
			return false;
		}

		if (!location.getWorld().equals(target.getWorld())) {
			return false;
		}

		double diffSq = (float) location.distanceSquared(target);
		if ( distance == null) {
			RangedDouble distance = new RangedDouble(strDistance.get(), true); //YAML Load Time no meta, just placeholders mostly.
			return distance.equals(diffSq);
		}
		return distance.equals(diffSq);
	}

}
