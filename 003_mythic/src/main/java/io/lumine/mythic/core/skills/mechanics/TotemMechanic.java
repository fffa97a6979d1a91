/*
 * Places a stationary projectile at a target entity's location or at a target location. The
 * projectile never moves, but on every tick it runs the on-tick skill and hits entities found in
 * its bounding box. Each cast builds a TotemTracker, whose constructor starts it. The base
 * projectile machinery then calls projectileStart once and projectileTick repeatedly. Charges can
 * end the totem after a set number of hitting ticks, and so can stopping at an entity or
 * cancellation.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.ITargetedLocationSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.projectiles.Projectile;
import io.lumine.mythic.core.skills.projectiles.ProjectileBulletType;
import io.lumine.mythic.core.skills.projectiles.ProjectileSurfaceMode;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicFields;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;

import lombok.Getter;

@MythicMechanic(
		author = "Tamsvel",
		name = "totem",
		aliases = {"toteme", "t"},
		description = "Creates a static totem projectile at the target"
)
public class TotemMechanic extends Projectile implements ITargetedEntitySkill, ITargetedLocationSkill {

	// A value of 0 or less means the totem is never ended by charges.
	protected PlaceholderInt maxCharges;
	protected PlaceholderFloat YOffset;

	@MythicFields({
		@MythicField(name = "hugSurface", aliases = { "hs" }, description = "Whether the projectile will hug the surface", defValue = "false"),
		@MythicField(name = "hugLiquid", aliases = { "hugWater", "hugLava" }, description = "If hugSurface is set, determines whether the projectile will hug liquid", defValue = "false"),
	})
	@Getter
	protected ProjectileSurfaceMode surfaceMode = ProjectileSurfaceMode.NONE;

	@MythicField(name = "heightFromSurface", aliases = { "hfs" }, defValue = "0.025")
	protected float heightFromSurface;

	protected boolean faceAwayFromCaster;

	public TotemMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);
		maxCharges = mlc.getPlaceholderInteger(new String[] { "charges", "ch", "c" }, 0);
		YOffset = mlc.getPlaceholderFloat(new String[] { "yoffset", "yo" }, 1);
		stopOnHitEntity = mlc.getBoolean(new String[] { "stopatentity", "se" }, false);

		boolean hugSurface = mlc.getBoolean(new String[] { "hugsurface", "hs" }, false);
		heightFromSurface = mlc.getFloat(new String[] { "heightfromsurface", "hfs" }, 0.5f);
		faceAwayFromCaster = mlc.getBoolean(new String[] { "faceAwayFromCaster", "fafc" }, false);
		// hugliquid is read only when hugSurface is set. Otherwise the surface mode stays NONE and
		// yoffset applies instead.
		if (hugSurface) {
			boolean hugWater = mlc.getBoolean(new String[] { "hugliquid", "hugwater", "huglava" }, false);
			if (hugWater) {
				surfaceMode = ProjectileSurfaceMode.WATER;
			} else {
				surfaceMode = ProjectileSurfaceMode.SURFACE;
			}
		}
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		try {
			// The tracker starts itself in its constructor, so no reference needs to be kept. Any
			// exception during setup is logged and the cast reports ERROR.
			TotemTracker tracker = new TotemTracker(data, target.getLocation());
			return SkillResult.SUCCESS;
		} catch (Exception ex) {
			MythicLogger.error("An error occurred executing a Totem Mechanic", ex);
			return SkillResult.ERROR;
		}
	}

	@Override
	public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
		try {
			TotemTracker tracker = new TotemTracker(data, target);
			return SkillResult.SUCCESS;
		} catch (Exception ex) {
			MythicLogger.error("An error occurred executing a Totem Mechanic", ex);
			return SkillResult.ERROR;
		}
	}

	public class TotemTracker extends ProjectileTracker {

		private int charges;

		public TotemTracker(SkillMetadata data, AbstractLocation target) {
			super(data, target);
			this.startLocation = target;
			this.previousLocation = target;
			this.currentLocation = target;
			// The velocity is zero unless the skill was called from another projectile, in which
			// case the totem takes over that projectile's current velocity.
			this.currentVelocity = new AbstractVector(0, 0, 0);
			if (data.getCallingEvent() instanceof ProjectileTracker projectileTracker) {
				this.currentVelocity = projectileTracker.getCurrentVelocity();
			}
			// Charges are resolved once per totem, when it is created.
			this.charges = maxCharges.get(data);
			this.start();
		}

		@Override
		public void projectileStart() {
			if (surfaceMode != ProjectileSurfaceMode.NONE) {
				// In surface mode, Y is truncated to an integer before the offset is added, so Y
				// 64.8 with 0.5 becomes 64.5. The pitch is flattened.
				this.currentLocation.setY((int) this.currentLocation.getY() + heightFromSurface);
				this.currentLocation.setPitch(0);
			} else {
				float yOffset = YOffset.get(this.data);
				// yoffset defaults to 1, so without surface hugging the totem sits one block above
				// the target point.
				if (yOffset != 0) {
					this.currentLocation.setY(this.currentLocation.getY() + yOffset);
				}
			}

			if (faceAwayFromCaster) {
				AbstractLocation casterLoc = this.data.getCaster().getLocation();
				// Calculate direction vector from caster to projectile
				double dx = this.currentLocation.getX() - casterLoc.getX();
				double dz = this.currentLocation.getZ() - casterLoc.getZ();

				// Calculate yaw (in degrees)
				float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
				this.currentLocation.setYaw(yaw);
			}

			// The bullet is created only after position and facing are final, so it appears at the
			// adjusted location.
			if (TotemMechanic.this.bullet != null) {
				this.bullet = TotemMechanic.this.bullet.create(this, null);
			}
		}

		@Override
		public void projectileMove() {
		}

		@Override
		public void projectileTick() {
			if (onTickSkill.isPresent() && onTickSkill.get().isUsable(this.data)) {
				SkillMetadata sData = this.data.deepCloneNoTargets();
				AbstractLocation location;
				if (bulletType.isPresent() && bulletType.get() == ProjectileBulletType.ARROW) {
					// The location is cloned so the on-tick skill cannot move the totem.
					location = this.previousLocation.clone();
				} else {
					location = this.currentLocation.clone();
				}
				HashSet<AbstractLocation> targets = new HashSet<>();
				targets.add(location);
				sData.setLocationTargets(targets);
				sData.setOrigin(location);
				onTickSkill.get().execute(sData);
			}

			// Fills this.targets with the entities in the totem's bounding box for this tick.
			this.evaluateTargetsInBB();
			if (!this.targets.isEmpty()) {
				// A copy is passed because this.targets is cleared at the end of the tick.
				doHit(this.targets.clone());

				for (AbstractEntity target : this.targets) {
					if (canStopAtEntity(this.data, target)) {
						this.terminate();
						break;
					}
				}

				// One charge is spent per tick that found any targets, however many entities were
				// hit. With charges 3 and a mob standing inside, the totem ends on the third such
				// tick.
				this.charges--;
				if (maxCharges.get(this.data) > 0 && charges <= 0) {
					this.terminate();
				}

			}
			// Targets are cleared so each tick evaluates the box afresh.
			this.targets.clear();
		}

		public void doHit(Collection<AbstractEntity> targets) {
			this.hasHitEntity = true;
			applyHitboxVariable(this.data, targets);

			if (onHitSkill.isPresent() && onHitSkill.get().isUsable(this.data)) {
				SkillMetadata sData = this.data.deepCloneNoTargets();
				sData.setEntityTargets(targets);
				sData.setOrigin(this.currentLocation.clone());
				// The on-hit skill runs with a cloned metadata whose targets are the entities hit
				// and whose origin is a copy of the totem's location.
				executeOnHit(targets, () -> {
					onHitSkill.get().execute(sData);
				});
			}
		}

		@Override
		public void setCancelled() {
			// Cancelling a totem terminates it, and it counts as cancelled once its components
			// have terminated.
			this.terminate();
		}

		@Override
		public boolean getCancelled() {
			return this.components.hasTerminated();
		}
	}
}
