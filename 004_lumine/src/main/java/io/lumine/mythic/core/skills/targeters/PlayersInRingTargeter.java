/*
 * Selects players lying strictly between an inner and an outer distance from the caster's entity,
 * forming a ring. Both bounds are placeholder values resolved on each call and squared so they can
 * be compared with squared distances.
 */
package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.Collection;
import java.util.HashSet;

@MythicTargeter(author = "Corvin", name = "PlayersInRing", aliases = "PRING", description = "Targets all players in a ring around the caster")
public class PlayersInRingTargeter extends IEntitySelector {
	private final PlaceholderDouble min;
	private final PlaceholderDouble max;

	public PlayersInRingTargeter(SkillExecutor manager, MythicLineConfig mlc) {
		super(manager, mlc);

		this.min = mlc.getPlaceholderDouble(new String[] { "min", "minrange" }, 5.0D, new String[0]);
		// Defaults are 5 for the inner bound and 10 for the outer bound; if min resolves to max or
		// above, no player passes both tests and the result is empty.
		this.max = mlc.getPlaceholderDouble(new String[] { "max", "maxrange" }, 10.0D, new String[0]);
	}
	
	@Override
	public Collection<AbstractEntity> getEntities(SkillMetadata data) {	
		SkillCaster caster = data.getCaster();

		HashSet<AbstractEntity> targets = new HashSet<>();
		double max = Math.pow(this.max.get(data), 2.0); double min = Math.pow(this.min.get(data), 2.0);

		for (AbstractPlayer p : caster.getEntity().getWorld().getPlayers()) {
			if (!caster.getLocation().getWorld().equals(p.getWorld())) continue;
			double d = distanceSquared(caster.getEntity().getLocation(), p);
			// Both bounds are exclusive: with min 5 and max 10 the squared limits are 25 and 100,
			// so a player 7 blocks away (49) is taken, while players at exactly 5 or 10 are not.
			if (d < max)
				if (d > min)
					targets.add(p);
		} 
		return targets;
	}
}
