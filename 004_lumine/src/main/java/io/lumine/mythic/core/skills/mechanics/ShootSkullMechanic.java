/*
 * Launches a wither skull from the caster's Bukkit entity toward a location, or toward an entity's
 * location. The constructor reads the explosion yield and a sound flag, each from several keys.
 * castAtEntity forwards to castAtLocation. That method either lets a creature launch the skull
 * itself, or spawns one two blocks ahead of the caster, turned to face the target. It then applies
 * the sound, bounce, yield and shooter.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.ITargetedLocationSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.WitherSkull;
import org.bukkit.util.Vector;

/**
 * Shoots a wither skull from the caster towards a target location.
 *
 */
@MythicMechanic(
		author = "skillauthor",
		name = "shootSkull",
		aliases = { "shootWitherSkull", "witherSkull", "skull" },
		description = "Shoots a wither skull towards the target location"
)
public class ShootSkullMechanic extends SkillMechanic implements ITargetedEntitySkill, ITargetedLocationSkill {
	protected float yield;
	protected boolean playsound;

	public ShootSkullMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		super(manager, file, line, mlc);

		this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

		// Each later key defaults to the value read before it, so later keys win. For example,
		// yield=2 alone gives 2, and yield=2 with s=3 gives 3; s beats y, which beats strength,
		// which beats yield.
		this.yield = mlc.getFloat("yield", 1.0F);
		this.yield = mlc.getFloat("strength", this.yield);
		this.yield = mlc.getFloat("y", this.yield);
		this.yield = mlc.getFloat("s", this.yield);
		
		// ps overrides playsound in the same way, and false is the default when neither key is
		// set.
		this.playsound = mlc.getBoolean("playsound", false);
		this.playsound = mlc.getBoolean("ps", this.playsound);
	}

	@Override
	public SkillResult castAtEntity(final SkillMetadata data, final AbstractEntity target) {
		// Aims at the entity's location at the moment of the cast.
		return this.castAtLocation(data, target.getLocation());
	}

	@Override
	public SkillResult castAtLocation(final SkillMetadata data, final AbstractLocation target) {
		final Entity casterEntity = BukkitAdapter.adapt(data.getCaster().getEntity());
		final Location targetLocation = BukkitAdapter.adapt(target);

		WitherSkull fireball;
		if (casterEntity instanceof Creature && ((Creature)casterEntity).getTarget() == target) {
			fireball = ((LivingEntity)casterEntity).launchProjectile(WitherSkull.class);
		} else {
			// Unit vector from the caster's location to the target location; it gives both the
			// spawn offset and the orientation.
			Vector facing = targetLocation.toVector().subtract(casterEntity.getLocation().toVector()).normalize();

			Location loc = casterEntity.getLocation().clone();

			// Turns the direction into Minecraft yaw and pitch: facing (0,0,1) gives yaw 0 and
			// pitch 0, facing (1,0,0) gives yaw -90, and straight up (0,1,0) gives pitch -90.
			double yaw = Math.toDegrees(Math.atan2(-facing.getX(), facing.getZ()));
			double pitch = Math.toDegrees(-Math.asin(facing.getY()));
			loc.setYaw((float)yaw);
			loc.setPitch((float)pitch);

			// offset the skull spawn
			loc.add(facing.multiply(2));

			// Spawned at loc, which the add above moved two blocks along facing, so the skull
			// starts clear of the caster and already points at the target.
			fireball = casterEntity.getLocation().getWorld().spawn(loc, WitherSkull.class);
		}

		// The ghast shoot effect plays at the caster's location, only when playsound or ps is
		// true.
		if (this.playsound) casterEntity.getWorld().playEffect(casterEntity.getLocation(), Effect.GHAST_SHOOT, 0);
		fireball.setBounce(false);
		// Sets the skull's explosion power to the configured yield.
		fireball.setYield(this.yield);

		// The shooter is set only when the caster is a LivingEntity; other entity types leave the
		// skull without one.
		if (casterEntity instanceof LivingEntity) fireball.setShooter((LivingEntity)casterEntity);

		return SkillResult.SUCCESS;
	}
}
