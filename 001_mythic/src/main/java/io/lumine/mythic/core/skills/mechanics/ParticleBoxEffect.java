/*
 * Plays the inherited particle effect amount times. Each play sits at a random offset from a base
 * point raised by yOffset, and the offset is scaled by radius, which defaults to 5. Location casts
 * resolve the audience with no entity; entity casts use the target's location and pass the target
 * to the audience lookup. All work runs asynchronously.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.ITargetedLocationSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.RandomUtil;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Collection;

@MythicMechanic(
	name = "effect:particlebox",
	aliases = {"particlebox", "e:pb", "pb"},
	author = "Jordan"
)
public class ParticleBoxEffect extends ParticleEffect implements ITargetedEntitySkill, ITargetedLocationSkill {

	PlaceholderFloat radius;

	public ParticleBoxEffect(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);
		threadSafetyLevel = ThreadSafetyLevel.ASYNC_ONLY;
		radius = mlc.getPlaceholderFloat(new String[] { "radius", "r" }, 5);
	}

	@Override
	public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
		final Collection<AbstractPlayer> audience = (this.audience.get(data, null));
		playParticleBoxEffect(data, target, audience);
		return SkillResult.SUCCESS;
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		final Collection<AbstractPlayer> audience = (this.audience.get(data, target));
		playParticleBoxEffect(data, target.getLocation(), audience);
		return SkillResult.SUCCESS;
	}

	protected void playParticleBoxEffect(SkillMetadata data, AbstractLocation target, Collection<AbstractPlayer> audience) {

		// Cloned because the loop mutates this location, and the caller's target must stay
		// unchanged.
		final AbstractLocation location = target.clone();

		location.add(0, yOffset.get(data), 0);

		final int amount = this.amount.get(data);
		final float radius = this.radius.get(data);

		// An amount of zero or less plays nothing.
		for (int i = 0; i < amount; i++) {

			// The random vector is scaled by radius. For example, with radius 5 a vector of (0.2,
			// -0.4, 1) becomes an offset of (1, -2, 5).
			final AbstractVector vector = RandomUtil.getRandomVector().multiply(radius);

			location.add(vector);

			playParticleEffect(data, location, audience);

			// Undoes the offset so each iteration starts from the base point; without it, offsets
			// would accumulate into a random walk.
			location.subtract(vector);
		}
	}

}
