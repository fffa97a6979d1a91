/*
 * Sets a target's velocity toward the caster, or toward the skill origin when toorigin is set,
 * with a strength that grows with distance. A target with no location, or in another world, fails
 * with INVALID_TARGET.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.util.Vector;

@MythicMechanic(author = "Ashijin", name = "pull", description = "Pulls the target entity towards the caster")
public class PullMechanic extends SkillMechanic implements ITargetedEntitySkill {

	@MythicField(name = "velocity", aliases = { "v" }, description = "The strength of the pull", defValue = "1")
	protected PlaceholderFloat velocity;
	@MythicField(name = "toorigin", aliases = { "to" }, description = "Pulls towards the origin instead of the caster", defValue = "false")
	protected boolean toOrigin;

	public PullMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		super(manager, file, line, mlc);
		this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
		this.velocity = mlc.getPlaceholderFloat(new String[] { "velocity", "v" }, 1F);
		this.toOrigin = mlc.getBoolean(new String[] { "toorigin", "to" }, false);
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		final AbstractLocation to = this.toOrigin ? data.getOrigin() : data.getCaster().getLocation();
		final AbstractLocation from = target.getLocation();
		if (to == null || from == null || !to.getWorld().equals(from.getWorld())) return SkillResult.INVALID_TARGET;

		final double distance = from.distance(to);
		// A zero distance returns early, which also keeps normalize from being called on a zero
		// vector.
		if (distance <= 0) return SkillResult.SUCCESS;
		// Strength scales with distance: velocity 1 at 20 blocks gives 1 / 10 × 20 = 2.
		final double strength = this.velocity.get(data, target) / 10D * distance;
		final Vector direction = new Vector(to.getX() - from.getX(), to.getY() - from.getY(), to.getZ() - from.getZ()).normalize().multiply(strength);
		// The vertical part is at least 0.1 plus a distance bonus: a level target 20 blocks away
		// gets 0.1 + 0.05 × 20 / 10 = 0.2, so every pull lifts the target a little.
		direction.setY(Math.max(direction.getY(), 0.1D) + 0.05D * distance / 10D);
		// setVelocity replaces the target's current motion rather than adding to it.
		BukkitAdapter.adapt(target).setVelocity(direction);
		return SkillResult.SUCCESS;
	}
}
