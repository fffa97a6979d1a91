/*
 * Scans every active mob the mob manager holds, skipping null, dead and entityless ones, those of
 * unlisted types and those in another world. It keeps the mobs whose bounding box lies within the
 * radius of a center. getCenter supplies that center and is the hook subclasses override; here it
 * is the caster's location.
 */
package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillExecutor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Targets the active mobs of the given types ({@code types=A,B}; all mobs when none is given)
 * within a radius of the caster.
 */
public class MobsInRadiusTargeter extends IEntitySelector {

	/**
	 * Internal mob type names; an empty set accepts every type.
	 */
	protected final Set<String> types = new HashSet<>();
	protected final PlaceholderDouble radius;

	public MobsInRadiusTargeter(SkillExecutor manager, MythicLineConfig mlc) {
		super(manager, mlc);
		final String strTypes = mlc.getString(new String[] { "types", "type", "t", "mobtypes", "mobs", "m" }, null);
		if (strTypes != null) {
			for (String type : strTypes.split(",")) {
				// Entries are trimmed and blank ones dropped, so "A, ,B" gives {A, B}.
				if (!type.isBlank()) this.types.add(type.trim());
			}
		}
		// Kept as a placeholder so the radius is worked out on each call, defaulting to 5.
		this.radius = PlaceholderDouble.of(mlc.getString(new String[] { "radius", "r" }, "5"));
	}

	protected AbstractLocation getCenter(SkillMetadata data) {
		return data.getCaster().getLocation();
	}

	@Override
	public Collection<AbstractEntity> getEntities(SkillMetadata data) {
		final List<AbstractEntity> targets = new ArrayList<>();
		final AbstractLocation center = this.getCenter(data);
		// A null center yields no targets.
		if (center == null) return targets;
		final double r = this.radius.get(data);
		// Squared once so each mob is compared without a square root: r=5 gives 25.
		final double rSq = r * r;
		for (ActiveMob am : this.getPlugin().getMobManager().getActiveMobs()) {
			if (am == null || am.getEntity() == null || am.isDead()) continue;
			// When types are listed, a mob with no type is skipped.
			if (!this.types.isEmpty() && (am.getType() == null || !this.types.contains(am.getType().getInternalName()))) continue;
			final AbstractEntity entity = am.getEntity();
			if (!center.getWorld().equals(entity.getWorld())) continue;
			// Measured to the mob's box, so a large mob counts once its edge is inside the radius.
			// A box exactly r away is excluded by the strict comparison.
			if (this.distanceSquared(center, entity) < rSq) {
				targets.add(entity);
			}
		}
		return targets;
	}
}
