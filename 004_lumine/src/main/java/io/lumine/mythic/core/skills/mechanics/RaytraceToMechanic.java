/*
 * Casts a ray from the caster or the skill origin toward a target location, optionally jittered by
 * random noise, and runs configured metaskills on what it hits. The constructor reads options and
 * queues a second pass that resolves the entity, location and headshot skill names and the ray
 * conditions into objects, which castAtLocation reads at cast time. The entity filter given to the
 * world handler's rayTrace drops the caster, model parts whose parent is the caster, and entities
 * failing the conditions. On an entity hit, a headshot can scale power and run the headshot skill
 * before the entity skill. The location skill gets the hit point, or the caster's target block on
 * a miss.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedLocationSkill;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.compatibility.AbstractModelEngineSupport;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.core.logging.MythicLogger;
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

@MythicMechanic(author = "Mechanist",
		name = "raytraceTo",
		premium = true,
		aliases = {},
		description = "Executes a skill with the result of a raytrace to the target location")
public class RaytraceToMechanic extends SkillMechanic implements ITargetedLocationSkill {

	// Resolved in the second pass from strEntitySkill and empty until then; while it is empty an
	// entity hit triggers nothing.
	protected Optional<Skill> entitySkill = Optional.empty();
	protected String strEntitySkill;

	protected Optional<Skill> locationSkill = Optional.empty();
	protected String strLocationSkill;

	protected Optional<Skill> headshotSkill = Optional.empty();
	protected String strHeadshotSkill;

	// Raw condition text kept until the second pass turns it into raytraceConditions; while that
	// list is null every entity passes the condition check.
	protected String rtConditionString;

	protected double maxDistance;
	protected double rayWidth;
	protected boolean ignorePassableBlocks;
	protected boolean ignoreEntities;
	protected FluidCollisionMode fluidCollisionMode;
	// Spread settings derived in the constructor; each Base value is minus half its noise width,
	// so the random offset is centered on zero.
	protected float projectileVelocityAccuracy, projectileVelocityVertNoise, projectileVelocityHorizNoise, projectileVelocityVertNoiseBase, projectileVelocityHorizNoiseBase;
	// Factor applied to the cast power on a headshot; the default of 1 leaves power unchanged.
	protected float headshotMultiplier;

	@MythicField(name = "raytraceConditions",
			aliases = {
					"rconditions",
					"rcond",
					"rc"
			},
			defValue = "NONE",
			version = "4.10",
			description = "Conditions applied to the bounce target")
	protected List<SkillCondition> raytraceConditions = null;
	//options
	protected float startYOffset, targetYOffset, startForwardOffset, startSideOffset;
	// Start point choice: fromOrigin wins over useEyeLocation, and with neither set the caster
	// entity's location is used.
	protected boolean fromOrigin, useEyeLocation;

	public RaytraceToMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);
		this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
		this.target_creative = true;

		// Without premium the constructor stops here, so no options are read and no second pass is
		// queued; castAtLocation repeats the check and returns REQUIRES_PREMIUM.
		if (!MythicBukkit.isVolatile()) {
			MythicLogger.errorMechanicConfig(this, mlc, "RayTraceTo mechanic requires Mythic Premium");
			return;
		}

		strEntitySkill = mlc.getString(new String[]{"entityskill", "eskill", "es"}, null);
		strLocationSkill = mlc.getString(new String[]{"locationskill", "lskill", "ls"}, null);
		strHeadshotSkill = mlc.getString(new String[]{"headshotskill", "hsskill", "hs"}, null);

		this.maxDistance = mlc.getDouble(new String[]{"maxdistance", "distance", "md", "d"}, 50);
		this.rayWidth = mlc.getDouble(new String[]{"raywidth", "rw", "w"}, 0.2);
		this.ignorePassableBlocks = mlc.getBoolean(new String[]{"ignorepassableblocks", "ignorepassable", "ip"}, true);
		this.ignoreEntities = mlc.getBoolean(new String[]{"ignoreentities", "ignoreentity", "ie"}, false);

		// Any unknown mode name falls back to NEVER; upper-casing lets lower-case config values
		// match the enum constant.
		try {
			String strFluidCollisionMode = mlc.getString(new String[]{"fluidcollisionmode", "fcm"}, "NEVER");
			this.fluidCollisionMode = FluidCollisionMode.valueOf(strFluidCollisionMode.toUpperCase());
		} catch (Exception | Error ex) {
			this.fluidCollisionMode = FluidCollisionMode.NEVER;
		}


		this.projectileVelocityAccuracy = mlc.getFloat(new String[]{"accuracy", "ac", "a"}, 1.0f);
		// Default noise grows as accuracy drops. Accuracy 1.0 gives 0, and accuracy 0.8 gives 9,
		// which becomes vertical 0.9 and horizontal 45 below, with bases of -0.45 and -22.5.
		float defNoise = (1 - projectileVelocityAccuracy) * 45;

		this.projectileVelocityVertNoise = mlc.getFloat(new String[]{"verticalnoise", "vn"}, defNoise) / 10;
		this.projectileVelocityHorizNoise = mlc.getFloat(new String[]{"horizontalnoise", "hn"}, defNoise) * 5; //0 - .0, 1 - 5.0, 10 - 50.0
		this.projectileVelocityVertNoiseBase = (0f - projectileVelocityVertNoise / 2f);
		this.projectileVelocityHorizNoiseBase = (0f - projectileVelocityHorizNoise / 2f);

		this.headshotMultiplier = mlc.getFloat(new String[]{"headshotmultiplier", "hsmultipler", "hsm"}, 1);

		rtConditionString = mlc.getString(new String[]{"raytraceConditions", "rconditions", "rcond", "rc"}, null);

		// Lookups are deferred to the second pass so that names of skills defined later can
		// resolve; until it runs the Optionals stay empty and raytraceConditions stays null.
		this.getPlugin().getSkillManager().queueSecondPass(() -> {
			if (strEntitySkill != null) {
				entitySkill = this.getPlugin().getSkillManager().getSkill(file, this, strEntitySkill);
				if (entitySkill.isEmpty()) {
					MythicLogger.errorMechanicConfig(this, mlc, "Could not find RayTrace Entity MetaSkill " + strEntitySkill);
				} else {
					MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "+ Loaded RayTraceMechanic EntitySkill successfully");
				}
			}

			if (strLocationSkill != null) {
				locationSkill = this.getPlugin().getSkillManager().getSkill(file, this, strLocationSkill);
				if (locationSkill.isEmpty()) {
					MythicLogger.errorMechanicConfig(this, mlc, "Could not find RayTrace Location MetaSkill " + strLocationSkill);
				} else {
					MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "+ Loaded RayTraceMechanic LocationSkill successfully");
				}
			}

			if (strHeadshotSkill != null) {
				headshotSkill = this.getPlugin().getSkillManager().getSkill(file, this, strHeadshotSkill);
				if (headshotSkill.isEmpty()) {
					MythicLogger.errorMechanicConfig(this, mlc, "Could not find RayTrace Headshot MetaSkill " + strHeadshotSkill);
				} else {
					MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "+ Loaded RayTraceMechanic HeadshotSkill successfully");
				}
			}

			if (rtConditionString != null) {
				raytraceConditions = this.getPlugin().getSkillManager().getConditions(rtConditionString);
			}
		});

		this.startYOffset = mlc.getFloat(new String[]{"startyoffset", "syo", "ystartoffset", "ys"}, 0);
		this.targetYOffset = mlc.getFloat(new String[]{"targetyoffset", "tyo", "ytargetoffset", "yt"}, 0);
		this.fromOrigin = mlc.getBoolean(new String[]{"fromorigin", "fo"}, false);
		this.useEyeLocation = mlc.getBoolean(new String[]{"useeyelocation", "uel"}, false);
		this.startForwardOffset = mlc.getFloat(new String[]{"forwardoffset", "startfoffset", "sfo"}, 0);
		this.startSideOffset = mlc.getFloat(new String[]{"sideoffset", "soffset", "sso"}, 0);
	}

	@Override
	public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
		if (!MythicBukkit.isVolatile()) {
			MythicLogger.errorMechanicConfig(this, config, "RayTraceTo mechanic requires Mythic Premium");
			return SkillResult.REQUIRES_PREMIUM;
		}
		final SkillCaster skillCaster = data.getCaster();
		final AbstractLocation origin = data.getOrigin();

		// Cloned so the y offset does not alter the caller's location.
		final AbstractLocation targetLocation = target.clone().add(0, targetYOffset, 0);
		AbstractLocation startLocation;

		if (fromOrigin) startLocation = origin.clone().add(0, startYOffset, 0);
		else if (useEyeLocation)
			startLocation = skillCaster.getEntity().getEyeLocation().add(0, startYOffset, 0);
		else startLocation = skillCaster.getEntity().getLocation().add(0, startYOffset, 0);

		// The forward offset is applied first, then the side offset, and each one only when it is
		// non-zero.
		if (startForwardOffset != 0) startLocation = MythicUtil.move(faulty, startLocation, startForwardOffset, 0, 0);
		if (startSideOffset != 0) startLocation = MythicUtil.move(faulty, startLocation, 0, 0, startSideOffset);


		// Unit vector from start to target; the noise steps below change this direction, never the
		// target.
		AbstractVector aDirection = targetLocation.toVector().subtract(startLocation.toVector()).normalize();

		// The caster's entity must be a living entity; it serves the self-exclusion check, the
		// world of the hit point and the miss fallback.
		final LivingEntity caster = (LivingEntity) data.getCaster().getEntity().getBukkitEntity();

		//Horizontal noise
		if (projectileVelocityHorizNoise > 0) {
			// With a horizontal width of 45 and a base of -22.5, this gives a rotation amount
			// between -22.5 and 22.5 when randomDouble returns a value from 0 to 1.
			float noise = (float) (projectileVelocityHorizNoiseBase + (Numbers.randomDouble() * projectileVelocityHorizNoise));
			aDirection.rotate(noise);
		}

		if (projectileVelocityVertNoise > 0) {
			float noise = (float) (projectileVelocityVertNoiseBase + (Numbers.randomDouble() * projectileVelocityVertNoise));
			// Adds a vertical offset, for example within ±0.45, then normalizes again so the
			// direction stays a unit vector.
			aDirection.add(new AbstractVector(0f, noise, 0f)).normalize();
		}

		Optional<AbstractModelEngineSupport> megSupport = this.getPlugin().getCompatibility().getModelEngine();

		// The entity predicate returns false to exclude an entity, and ignoreEntities excludes
		// every one, so the ray can then only hit blocks.
		final RayTraceResult result = this.getPlugin().getVolatileCodeHandler().getWorldHandler().rayTrace(BukkitAdapter.adapt(startLocation), BukkitAdapter.adapt(aDirection), maxDistance, fluidCollisionMode, rayWidth, (entity) -> {
			if (ignoreEntities) return false;
			if (entity.getUniqueId().equals(caster.getUniqueId())) return false;

			if (megSupport.isPresent()) {
				AbstractModelEngineSupport meg = megSupport.get();
				// Entities whose parent UUID, as reported by the model support, is the caster are
				// excluded as well.
				if (meg.getParentUUID(entity.getUniqueId()).equals(caster.getUniqueId())) return false;
			}

			if (raytraceConditions != null) {
				// Every condition must pass; the first one that fails excludes the entity.
				for (SkillCondition condition : raytraceConditions)
					if (!condition.evaluateEntity(BukkitAdapter.adapt(entity))) return false;
			}
			return true;
		}, (material -> {
			// The block predicate returns true only for non-solid materials and only when
			// ignorePassableBlocks is set; otherwise it returns false for every material.
			if (ignorePassableBlocks) return !material.isSolid();

			return false;
		}));


		if (result != null) {
			// Entity handling needs both a configured entity skill and an entity hit, so the
			// headshot skill never runs without an entity skill.
			if (entitySkill.isPresent() && result.getHitEntity() != null) {
				AbstractEntity aEntity = BukkitAdapter.adapt(result.getHitEntity());
				boolean headshot = false;

				MythicLogger.debug(MythicLogger.DebugLevel.SKILL, "RaytraceTo hit {0}", aEntity.getUniqueId());
				// A hit counts as a headshot when it lies within 0.4 of the top of the bounding
				// box. For a height of 1.8, a hit 1.5 above the entity's feet counts (1.5 ≥ 1.4),
				// while one at 1.3 does not.
				if ((result.getHitPosition().getY() - aEntity.getLocation().getY()) >= (result.getHitEntity().getBoundingBox().getHeight() - .4)) {
					MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Mechanic was a headshot");
					// Power is changed on data itself before any cloning, so the entity, headshot
					// and location skill clones all carry the multiplied power.
					data.setPower(data.getPower() * headshotMultiplier);
					headshot = true;
				}

				SkillMetadata entityData = data.deepClone().setEntityTarget(aEntity);
				// The headshot skill runs first, on the same cloned data that the entity skill
				// then uses.
				if (this.headshotSkill.isPresent() && headshot) {
					Skill headshotSkill = this.headshotSkill.get();

					if (headshotSkill.isUsable(entityData)) headshotSkill.execute(entityData);
				}

				Skill skill = entitySkill.get();
				if (skill.isUsable(entityData)) skill.execute(entityData);
				else MythicLogger.debug(MythicLogger.DebugLevel.SKILL,"RaytraceTo skill failed: not usable");
			}

			// Runs after any entity handling; the hit position may lie on an entity or on a block.
			if (locationSkill.isPresent()) {
				AbstractLocation aLocation = BukkitAdapter.adapt(result.getHitPosition().toLocation(caster.getWorld()));
				SkillMetadata locationData = data.deepClone().setLocationTarget(aLocation);
				Skill skill = locationSkill.get();
				if (skill.isUsable(locationData)) skill.execute(locationData);
			}
		}
		else {
			if (locationSkill.isPresent()) {
				// On a miss the location comes from the caster's line of sight through
				// getTargetBlock, not from the noisy ray. maxDistance is truncated to an int, so
				// 50.7 searches 50 blocks.
				AbstractLocation aLocation = BukkitAdapter.adapt(caster.getTargetBlock(this.getPlugin().getConfiguration().getTransparentBlocks(), (int) maxDistance).getLocation());
				SkillMetadata locationData = data.deepClone().setLocationTarget(aLocation);
				Skill skill = locationSkill.get();
				if (skill.isUsable(locationData)) skill.execute(locationData);
			}
		}


		// SUCCESS is returned whether or not anything was hit or any skill ran.
		return SkillResult.SUCCESS;
	}
}
