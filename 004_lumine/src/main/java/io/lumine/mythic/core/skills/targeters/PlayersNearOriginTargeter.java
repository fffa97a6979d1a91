/*
 * Gathers players within a fixed radius of the skill's origin rather than of the caster, so the
 * search centre is the point the metaskill started from. The radius is read once at load and
 * squared on each call.
 */
package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractWorld;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Collection;

@MythicTargeter(
	author = "Corvin",
	name = "PlayersNearOrigin",
	aliases = {"PlayersNearSource","PNO"},
	description = "Targets all players in the given radius around the origin of the metaskill"
)
public class PlayersNearOriginTargeter extends IEntitySelector {

	private double radius;

	public PlayersNearOriginTargeter(SkillExecutor manager, MythicLineConfig mlc) {
		super(manager, mlc);
		// Either radius or r sets the value, defaulting to 5; because it is a plain double, it
		// cannot change between casts.
		this.radius = mlc.getDouble(new String[] {"radius","r"}, 5);
	}

	@Override
	public Collection<AbstractEntity> getEntities(SkillMetadata data) {
		ObjectArrayList<AbstractEntity> targets = new ObjectArrayList<AbstractEntity>();
		double range = Math.pow(radius, 2);

		// Only the world comes from the caster's location; players in another world are skipped,
		// while distances below are measured from data.getOrigin().
		AbstractWorld originWorld = data.getCaster().getLocation().getWorld();

		for (AbstractPlayer player : data.getCaster().getEntity().getWorld().getPlayers()) {
			if (!originWorld.equals(player.getWorld())) continue;
			// The test is strict: radius 5 admits squared distances below 25 but not 25 itself.
			if (distanceSquared(data.getOrigin(), player) < range) {
				targets.add(player);
			}
		}
		return targets;
	}
}
