/*
 * Collects dropped item entities near the skill origin. The world handler supplies nearby entities
 * already filtered to items, and each is kept only if it is strictly inside the radius.
 */
package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.Collection;
import java.util.HashSet;

import org.bukkit.entity.Item;

@MythicTargeter(author = "Wendrel", name = "itemsNearOrigin", aliases = {
		"INO" }, description = "Gets all items in a radius around the origin")
public class ItemsNearOriginTargeter extends IEntitySelector {

	double radius;

	public ItemsNearOriginTargeter(SkillExecutor manager, MythicLineConfig mlc) {
		super(manager, mlc);
		radius = mlc.getDouble("radius", 5.0);
		// The short key r overrides radius when present. With neither key set, the radius is 5.
		radius = mlc.getDouble("r", radius);
	}

	@Override
	public Collection<AbstractEntity> getEntities(SkillMetadata data) {
		final HashSet<AbstractEntity> targets = new HashSet<AbstractEntity>();

		for (AbstractEntity p : this.getPlugin().getVolatileCodeHandler().getWorldHandler()
				.getEntitiesNearLocation(data.getOrigin(), radius, ae -> ae.getBukkitEntity() instanceof Item)) {
			// The test is strict, so an item exactly at the radius is left out.
			if (distanceSquared(data.getOrigin(), p) < radius * radius)
				targets.add(p);
		}

		return targets;
	}

}
