/*
 * Gathers dropped item entities near the caster, within a radius read from the skill line. A
 * world-handler query around the caster's location, filtered to Bukkit Item entities, gives the
 * candidates. Each candidate is then kept only if its squared distance from the caster entity's
 * location is below the squared radius.
 */
package io.lumine.mythic.core.skills.targeters;

import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.Collection;
import java.util.HashSet;

import org.bukkit.entity.Item;

@MythicTargeter(author = "Ravenmoor", name = "itemsInRadius", aliases = { "IIR" }, description = "Gets all items in a radius around the caster")
public class ItemsInRadiusTargeter extends IEntitySelector {

	private double radius;

	public ItemsInRadiusTargeter(SkillExecutor manager, MythicLineConfig mlc) {
		super(manager, mlc);

		// Read from "radius" or "r" and defaults to 5 blocks. It is fixed when the skill line is
		// parsed and shared by every cast.
		this.radius = mlc.getDouble(new String[] { "radius", "r" }, 5.0d);
	}

	@Override
	public Collection<AbstractEntity> getEntities(SkillMetadata data) {
		SkillCaster caster = data.getCaster();

		HashSet<AbstractEntity> targets = Sets.newHashSet();

		// Comparing squared values avoids square roots. With radius 5 the bound is 25, so an item
		// 4.9 blocks away (24.01) is kept and one exactly 5 blocks away is dropped.
		final double radiusSq = radius * radius;
		AbstractLocation casterLocation = caster.getEntity().getLocation();
		Collection<AbstractEntity> nearby = getPlugin().getVolatileCodeHandler().getWorldHandler()
				.getEntitiesNearLocation(caster.getLocation(), radius, ae -> ae.getBukkitEntity() instanceof Item);
		for (AbstractEntity p : nearby) {

			if (distanceSquared(casterLocation, p) < radiusSq) {
				targets.add(p);
				
			}
		}

		return targets;
	}

}
