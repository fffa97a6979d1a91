/*
 * Casts a ray from the caster, or from the skill origin, toward a target location and runs
 * configured meta skills on what it hits. The constructor reads the options. It defers resolving
 * skill names and raytrace conditions to the skill manager's second pass, which fills the Optional
 * fields and condition list that castAtLocation later reads. Each cast builds a start point with
 * offsets and a unit direction, optionally shifted by random noise. It then ray-traces, skipping
 * the caster, the caster's ModelEngine model and any entity that fails the conditions. An entity
 * hit can raise power, run a headshot skill and then the entity skill; the location skill uses the
 * hit position, or the caster's target block when nothing is hit.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedLocationSkill;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.compatibility.AbstractModelEngineSupport;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.logging.MythicLogger.DebugLevel;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.MythicUtil;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.List;
import java.util.Optional;

import org.bukkit.FluidCollisionMode;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.RayTraceResult;

@MythicMechanic(
		author = "Kestrel",
		name = "raytraceTo",
		premium = true,
		aliases = {
		},
		description = "Executes a skill with the result of a raytrace to the target location"
)
public class RaytraceToMechanic extends SkillMechanic implements ITargetedLocationSkill {

	// Raw skill names from the config, kept only so the second pass can look them up; null means
	// that option was not given.
	protected String strEntitySkill;
	protected String strLocationSkill;
	protected String strHeadshotSkill;


	// Stay empty until the second pass finds the named skill, so a missing or unresolved skill
	// simply turns its branch off in castAtLocation.
	protected Optional<Skill> entitySkill;
	protected Optional<Skill> locationSkill;
	protected Optional<Skill> headshotSkill;
	protected String rtConditionString;
	// Placeholders are evaluated per cast; defaults are 50 blocks for distance and 0.2 for width.
	protected PlaceholderDouble maxDistance;
	protected PlaceholderDouble rayWidth;
	protected boolean ignorePassableBlocks;
	protected boolean ignoreEntities;
	protected FluidCollisionMode fluidCollisionMode;
	protected float projectileVelocityAccuracy;
	protected float projectileVelocityVertNoise;
	protected float projectileVelocityHorizNoise;
	protected float projectileVelocityVertNoiseBase;
	protected float projectileVelocityHorizNoiseBase;
	protected PlaceholderFloat headshotMultiplier;
	@MythicField(
			name = "raytraceConditions",
			aliases = {"rconditions", "rcond", "rc"},
			defValue = "NONE",
			version = "4.10",
			description = "Conditions applied to the bounce target"
	)
	protected List<SkillCondition> raytraceConditions = null;
	protected PlaceholderFloat startYOffset;
	protected PlaceholderFloat targetYOffset;
	protected boolean fromOrigin;
	protected boolean useEyeLocation;
	protected PlaceholderFloat startForwardOffset;
	protected PlaceholderFloat startSideOffset;

	public RaytraceToMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);
		entitySkill = Optional.empty();
		locationSkill = Optional.empty();
		headshotSkill = Optional.empty();
		threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
		target_creative = true;

		// Without premium the constructor returns early, leaving options such as maxDistance
		// unset; castAtLocation repeats this check and returns REQUIRES_PREMIUM before reading
		// them.
		if (!MythicBukkit.isVolatile()) {
			MythicLogger.errorMechanicConfig(this, mlc, "RayTraceTo mechanic requires Mythic Premium");
			return;
		}

		strEntitySkill = mlc.getString(new String[]{"entityskill", "eskill", "es"}, null);
		strLocationSkill = mlc.getString(new String[]{"locationskill", "lskill", "ls"}, null);
		strHeadshotSkill = mlc.getString(new String[]{"headshotskill", "hsskill", "hs"}, null);

		maxDistance = mlc.getPlaceholderDouble(new String[]{"maxdistance", "distance", "md", "d"}, 50.0D);
		rayWidth = mlc.getPlaceholderDouble(new String[]{"raywidth", "rw", "w"}, 0.2D);

		ignorePassableBlocks = mlc.getBoolean(new String[]{"ignorepassableblocks", "ignorepassable", "ip",}, true);
		ignoreEntities = mlc.getBoolean(new String[]{"ignoreentities", "ignoreentity", "ie"}, false);

		// Any unknown mode name, or any failure while parsing it, falls back to NEVER;
		// upper-casing lets lower-case names match the enum.
		try {
			String strFluidCollisionMode = mlc.getString(new String[]{"fluidcollisionmode", "fcm"}, "NEVER");
			fluidCollisionMode = FluidCollisionMode.valueOf(strFluidCollisionMode.toUpperCase());
		} catch (Exception | Error ex) {
			fluidCollisionMode = FluidCollisionMode.NEVER;
		}

		projectileVelocityAccuracy = mlc.getFloat(new String[]{"accuracy", "ac", "a"}, 1.0f);
		// Example: accuracy 0.8 gives defNoise 9, so vertical noise 0.9 and horizontal noise 45,
		// with bases -0.45 and -22.5; each cast then draws values in those centred ranges.
		// Accuracy 1 gives zero noise.
		float defNoise = (1.0f - projectileVelocityAccuracy) * 45.0f;
		projectileVelocityVertNoise = mlc.getFloat(new String[]{"verticalnoise", "vn"}, defNoise) / 10.0f;
		projectileVelocityHorizNoise = mlc.getFloat(new String[]{"horizontalnoise", "hn"}, defNoise) * 5.0f;
		projectileVelocityVertNoiseBase = 0.0f - (projectileVelocityVertNoise / 2.0f);
		projectileVelocityHorizNoiseBase = 0.0f - (projectileVelocityHorizNoise / 2.0f);

		headshotMultiplier = mlc.getPlaceholderFloat(new String[]{"headshotmultiplier", "hsmultipler", "hsm"}, 1.0F);

		rtConditionString = mlc.getString(new String[]{"raytraceConditions", "rconditions", "rcond", "rc"}, null);

		// Skill and condition lookups are deferred to the skill manager's second pass; a name that
		// is not found is logged as a config error and its Optional stays empty.
		getPlugin().getSkillManager().queueSecondPass(() -> {
			if (strEntitySkill != null) {
				entitySkill = getPlugin().getSkillManager().getSkill(file, this, strEntitySkill);
				if (entitySkill.isEmpty()) {
					MythicLogger.errorMechanicConfig(this, mlc, "Could not find RayTrace Entity MetaSkill " + strEntitySkill);
				} else {
					MythicLogger.debug(DebugLevel.MECHANIC, "+ Loaded RayTraceMechanic EntitySkill successfully");
				}
			}

			if (strLocationSkill != null) {
				locationSkill = getPlugin().getSkillManager().getSkill(file, this, strLocationSkill);
				if (locationSkill.isEmpty()) {
					MythicLogger.errorMechanicConfig(this, mlc, "Could not find RayTrace Location MetaSkill " + strLocationSkill);
				} else {
					MythicLogger.debug(DebugLevel.MECHANIC, "+ Loaded RayTraceMechanic LocationSkill successfully");
				}
			}

			if (strHeadshotSkill != null) {
				headshotSkill = getPlugin().getSkillManager().getSkill(file, this, strHeadshotSkill);
				if (headshotSkill.isEmpty()) {
					MythicLogger.errorMechanicConfig(this, mlc, "Could not find RayTrace Headshot MetaSkill " + strHeadshotSkill);
				} else {
					MythicLogger.debug(DebugLevel.MECHANIC, "+ Loaded RayTraceMechanic HeadshotSkill successfully");
				}
			}

			if (rtConditionString != null) {
				this.raytraceConditions = getPlugin().getSkillManager().getConditions(rtConditionString);
			}
		});

		// These offsets move the start and target points in castAtLocation.
		startYOffset = mlc.getPlaceholderFloat(new String[]{"startyoffset", "syo", "ystartoffset", "ys"}, 0.0F);
		targetYOffset = mlc.getPlaceholderFloat(new String[]{"targetyoffset", "tyo", "ytargetoffset", "yt"}, 0.0F);
		fromOrigin = mlc.getBoolean(new String[]{"fromorigin", "fo"}, false);
		useEyeLocation = mlc.getBoolean(new String[]{"useeyelocation", "uel"}, false);
		startForwardOffset = mlc.getPlaceholderFloat(new String[]{"forwardoffset", "startfoffset", "sfo"}, 0.0F);
		startSideOffset = mlc.getPlaceholderFloat(new String[]{"sideoffset", "soffset", "sso"}, 0.0F);
	}

	@Override
	public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {

		if (!MythicBukkit.isVolatile()) {
			MythicLogger.errorMechanicConfig(this, config, "RayTraceTo mechanic requires Mythic Premium");
			return SkillResult.REQUIRES_PREMIUM;
		}

		var skillCaster = data.getCaster();
		var origin = data.getOrigin();
		float startYOffset = this.startYOffset.get(data);

		// The target is cloned before offsetting, so the passed location is not changed.
		var targetLocation = target.clone().add(0, this.targetYOffset.get(data), 0);
		AbstractLocation startLocation;
		if (fromOrigin) {
			// A clone is offset, so the metadata's origin stays where it was.
			startLocation = origin.clone().add(0, startYOffset, 0);
		}
		else if (useEyeLocation) {
			startLocation = skillCaster.getEntity().getEyeLocation().add(0, startYOffset, 0);
		}
		else {
			startLocation = skillCaster.getEntity().getLocation().add(0, startYOffset, 0);
		}

		var startForwardOffset = this.startForwardOffset.get(data);
		// Forward and side offsets are applied only when nonzero, as the first and third distances
		// given to MythicUtil.move.
		if (startForwardOffset != 0.0) startLocation = MythicUtil.move(faulty, startLocation, startForwardOffset, 0, 0);

		var startSideOffset = this.startSideOffset.get(data);
		if (startSideOffset != 0.0) startLocation = MythicUtil.move(faulty, startLocation, 0, 0, startSideOffset);


		// Unit direction from the adjusted start to the adjusted target; the ray length comes from
		// maxDistance, not from this vector.
		AbstractVector aDirection = targetLocation.toVector().subtract(startLocation.toVector()).normalize();
		// The caster's Bukkit entity is used for UUID comparison, its world and the fallback
		// target-block search.
		LivingEntity caster = (LivingEntity) data.getCaster().getEntity().getBukkitEntity();

		// Noise is skipped when its range is zero, so the default accuracy of 1 keeps the exact
		// direction.
		if (projectileVelocityHorizNoise > 0) {
			float noise = (float) (projectileVelocityHorizNoiseBase + (Numbers.randomDouble() * projectileVelocityHorizNoise));
			aDirection.rotate(noise);
		}
		if (projectileVelocityVertNoise > 0) {
			float noise = (float) (projectileVelocityVertNoiseBase + (Numbers.randomDouble() * projectileVelocityVertNoise));
			// The random vertical amount is added to the unit vector's y, and the vector is
			// normalized again so its length stays 1.
			aDirection.add(new AbstractVector(0, noise, 0)).normalize();
		}

		double maxDistance = this.maxDistance.get(data);
		Optional<AbstractModelEngineSupport> megSupport = getPlugin().getCompatibility().getModelEngine();
		// A null result means nothing was hit within maxDistance.
		RayTraceResult result = getPlugin().getVolatileCodeHandler().getWorldHandler().rayTrace(
				BukkitAdapter.adapt(startLocation),
				BukkitAdapter.adapt(aDirection),
				maxDistance,
				fluidCollisionMode,
				rayWidth.get(data),
				entity -> {
					// don't hit self
					if (ignoreEntities) return false;
					if (entity.getUniqueId().equals(caster.getUniqueId())) return false;
					// don't hit the shooter's ModelEngine model (if exists)
					if (megSupport.isPresent()) {
						AbstractModelEngineSupport meg = megSupport.get();
						if (meg.getParentUUID(entity.getUniqueId()).equals(caster.getUniqueId()))
							return false;
					}
						// Each condition must pass; the first one that fails excludes the entity.
						if (raytraceConditions != null) {
							for (SkillCondition condition : raytraceConditions) {
								if (!condition.evaluateEntity(BukkitAdapter.adapt(entity))) return false;
							}
						}
					return true;
				},
				material -> {
					// Returns true for non-solid materials only when ignorePassableBlocks is set,
					// otherwise false for every material.
					if (ignorePassableBlocks) return !material.isSolid();
					return false;
				});

		if (result != null) {
			if (entitySkill.isPresent()) {
				if (result.getHitEntity() != null) {
					AbstractEntity aEntity = BukkitAdapter.adapt(result.getHitEntity());

					boolean headshot = false;

					MythicLogger.debug(DebugLevel.SKILL, "RaytraceTo hit {0}", aEntity.getUniqueId());

					// Headshot when the hit point is within 0.4 of the top of the box. Example:
					// box height 1.8 gives threshold 1.4; a hit 1.5 above the entity's location
					// counts.
					if ((result.getHitPosition().getY() - aEntity.getLocation().getY())
							>= result.getHitEntity().getBoundingBox().getHeight() - 0.4) {
						MythicLogger.debug(DebugLevel.MECHANIC, "Mechanic was a headshot");
						// Power is multiplied on data itself before any clone, so the entity,
						// headshot and location clones all carry it, and so does the caller's
						// metadata.
						data.setPower(data.getPower() * headshotMultiplier.get(data));
						headshot = true;
					}

					// A deep clone is retargeted, so setting the entity target does not change
					// data.
					SkillMetadata entityData = data.deepClone().setEntityTarget(aEntity);
					// The headshot skill runs before the entity skill, on the same cloned
					// metadata.
					if (headshotSkill.isPresent() && headshot) {
						Skill headshotSkill = this.headshotSkill.get();
						if (headshotSkill.isUsable(entityData)) headshotSkill.execute(entityData);
					}

					Skill skill = entitySkill.get();
					if (skill.isUsable(entityData)) {
						skill.execute(entityData);
					} else {
						MythicLogger.debug(DebugLevel.SKILL, "RaytraceTo skill failed: not usable");
					}
				}
			}
			// Runs for any hit, entity or block, even when no entity skill is set, targeting the
			// exact hit position in the caster's world.
			if (locationSkill.isPresent()) {
				AbstractLocation aLocation = BukkitAdapter.adapt(result.getHitPosition().toLocation(caster.getWorld()));
				SkillMetadata locationData = data.deepClone().setLocationTarget(aLocation);

				Skill skill = locationSkill.get();
				if (skill.isUsable(locationData))
					skill.execute(locationData);
			}
		} else if (locationSkill.isPresent()) {
			// When nothing is hit, the target block along the caster's line of sight is used
			// instead; the distance is truncated to an int.
			AbstractLocation aLocation = BukkitAdapter.adapt(caster.getTargetBlock(getPlugin().getConfiguration().getTransparentBlocks(), (int) maxDistance).getLocation());
			SkillMetadata locationData = data.deepClone().setLocationTarget(aLocation);

			Skill skill = locationSkill.get();
			if (skill.isUsable(locationData))
				skill.execute(locationData);
		}

		// SUCCESS is returned whether or not anything was hit or any skill ran.
		return SkillResult.SUCCESS;
	}
}
