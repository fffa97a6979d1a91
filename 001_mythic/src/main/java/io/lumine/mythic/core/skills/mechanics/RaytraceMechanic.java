/*
 * Casts a ray from the caster's eye, with optional random spread, and runs configured skills on
 * what the ray hits. The constructor reads the options, and the three skill names and the
 * condition string are resolved in a second pass queued with the manager. Until that pass has run,
 * or if a name fails to resolve, the Optional fields stay empty and those branches are skipped. On
 * each cast, an entity hit runs the headshot and entity skills, and any hit or miss can run the
 * location skill, each on its own deep clone of the metadata.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.IMetaSkill;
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
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.List;
import java.util.Optional;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.util.RayTraceResult;

@MythicMechanic(
		author = "Ashijin",
		name = "raytrace",
		premium = true,
		aliases = {},
		description = "Executes a skill with the result of a raytrace")
public class RaytraceMechanic extends SkillMechanic implements IMetaSkill {

	// Raw names from the config line, kept so the queued second pass can look the skills up later.
	protected String strEntitySkill, strLocationSkill, strHeadshotSkill;
	protected Optional<Skill> entitySkill = Optional.empty();
	protected Optional<Skill> locationSkill = Optional.empty();
	protected Optional<Skill> headshotSkill = Optional.empty();

	protected String rtConditionString;

	protected PlaceholderDouble maxDistance, rayWidth;
	protected boolean ignorePassableBlocks, ignoreEntities;
	protected FluidCollisionMode fluidCollisionMode;

	// Spread settings: accuracy gives the default noise, and each Base field is minus half its
	// width so the random offset is centred on zero.
	protected float projectileVelocityAccuracy, projectileVelocityVertNoise, projectileVelocityHorizNoise, projectileVelocityVertNoiseBase, projectileVelocityHorizNoiseBase;

	protected PlaceholderFloat headshotMultiplier;

	@MythicField(
			name = "raytraceConditions",
			aliases = { "rconditions", "rcond", "rc" },
			defValue = "NONE",
			version = "4.10",
			description = "Conditions applied to the bounce target")
	protected List<SkillCondition> raytraceConditions = null;

	public RaytraceMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);
		// Marked SYNC_ONLY because cast reads live world and entity state through Bukkit.
		threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
		target_creative = true;

		// If this check fails, the constructor returns before any option is parsed, so maxDistance
		// and the other fields stay unset; cast repeats the check first so it never reads them.
		if (!MythicBukkit.isVolatile()) {
			MythicLogger.errorMechanicConfig(this, mlc, "RayTrace mechanic requires Mythic Premium");
			return;
		}

		this.strEntitySkill = mlc.getString(new String[]{"entityskill", "eskill", "es"}, null);
		this.strLocationSkill = mlc.getString(new String[]{"locationskill", "lskill", "ls"}, null);
		this.strHeadshotSkill = mlc.getString(new String[]{"headshotskill", "hsskill", "hs"}, null);

		this.maxDistance = mlc.getPlaceholderDouble(new String[]{"maxdistance", "distance", "md", "d"}, 50, new String[0]);
		this.rayWidth = mlc.getPlaceholderDouble(new String[]{"raywidth", "rw", "w"}, 0.2, new String[0]);

		this.ignorePassableBlocks = mlc.getBoolean(new String[]{"ignorepassableblocks", "ignorepassable", "ip"}, true);
		this.ignoreEntities = mlc.getBoolean(new String[]{"ignoreentities", "ignoreentity", "ie"}, false);
		// A fluid mode that is not an enum name, or a missing value, falls back to NEVER instead
		// of failing the load.
		try {
			String strFluidCollisionMode = mlc.getString(new String[]{"fluidcollisionmode", "fcm" }, "NEVER");
			this.fluidCollisionMode = FluidCollisionMode.valueOf(strFluidCollisionMode.toUpperCase());
		} catch(Exception | Error ex) {
			this.fluidCollisionMode = FluidCollisionMode.NEVER;
		}

		projectileVelocityAccuracy = mlc.getFloat(new String[]{"accuracy", "ac", "a"}, 1F);

		// Example: accuracy 0.8 gives defNoise (1 - 0.8) * 45 = 9, so vertical width 0.9 and
		// horizontal width 45; the defaults accuracy 1 gives 0 and disables both kinds of noise.
		float defNoise = (1F - projectileVelocityAccuracy) * 45F;
		projectileVelocityVertNoise = mlc.getFloat(new String[]{"verticalnoise", "vn"}, defNoise) / 10F;
		projectileVelocityHorizNoise = mlc.getFloat(new String[]{"horizontalnoise", "hn"}, defNoise) * 5F;

		// With the example widths the bases are -0.45 and -22.5, so offsets fall from the base up
		// to the base plus the width.
		projectileVelocityVertNoiseBase = 0 - (projectileVelocityVertNoise / 2);
		projectileVelocityHorizNoiseBase = 0 - (projectileVelocityHorizNoise / 2);

		this.headshotMultiplier = mlc.getPlaceholderFloat(new String[]{"headshotmultiplier", "hsmultipler", "hsm"}, 1f, new String[0]);

		this.rtConditionString = mlc.getString(new String[]{"raytraceConditions", "rconditions", "rcond", "rc"}, null);

		// Runs after loading so that skills defined later in the same or other files can still be
		// found.
		getManager().queueSecondPass(() -> {
			if (this.strEntitySkill != null) {
				this.entitySkill = getManager().getSkill(file, this, strEntitySkill);
				if (!this.entitySkill.isPresent()) {
					MythicLogger.errorMechanicConfig(this, mlc, "Could not find RayTrace Entity MetaSkill " + this.strEntitySkill);
				} else {
					MythicLogger.debug(DebugLevel.MECHANIC, "+ Loaded RayTraceMechanic EntitySkill successfully");
				}
			}
			if (this.strLocationSkill != null) {
				this.locationSkill = getManager().getSkill(file, this, strLocationSkill);
				if (!this.locationSkill.isPresent()) {
					MythicLogger.errorMechanicConfig(this, mlc, "Could not find RayTrace Location MetaSkill " + this.strLocationSkill);
				} else {
					MythicLogger.debug(DebugLevel.MECHANIC, "+ Loaded RayTraceMechanic LocationSkill successfully");
				}
			}
			if (this.strHeadshotSkill != null) {
				this.headshotSkill = getManager().getSkill(file, this, strHeadshotSkill);
				if (!this.headshotSkill.isPresent()) {
					MythicLogger.errorMechanicConfig(this, mlc, "Could not find RayTrace Headshot MetaSkill " + this.strHeadshotSkill);
				} else {
					MythicLogger.debug(DebugLevel.MECHANIC, "+ Loaded RayTraceMechanic HeadshotSkill successfully");
				}
			}
			if (rtConditionString != null)
				this.raytraceConditions = getPlugin().getSkillManager().getConditions(rtConditionString);
		});
	}

	@Override
	public SkillResult cast(SkillMetadata data) {
		if (!MythicBukkit.isVolatile()) {
			MythicLogger.errorMechanicConfig(this, config, "RayTrace mechanic requires Mythic Premium");
			return SkillResult.REQUIRES_PREMIUM;
		}
		// The caster's Bukkit entity is cast to LivingEntity, because the miss branch needs
		// getTargetBlock.
		LivingEntity caster = (LivingEntity) data.getCaster().getEntity().getBukkitEntity();
		AbstractLocation aSLocation = data.getCaster().getEntity().getEyeLocation();
		Location location = BukkitAdapter.adapt(aSLocation);
		AbstractVector aDirection = aSLocation.getDirection();

		// The horizontal offset is passed to rotate; with width 45 and a random value of 0.5 it is
		// -22.5 + 22.5 = 0.
		if (projectileVelocityHorizNoise > 0) {
			float noise = (float) (projectileVelocityHorizNoiseBase + (Numbers.randomDouble() * projectileVelocityHorizNoise));
			aDirection.rotate(noise);
		}
		// The vertical offset is added to the y component and the vector is normalized again, so
		// only the aim changes and not the length.
		if (projectileVelocityVertNoise > 0) {
			float noise = (float) (projectileVelocityVertNoiseBase + (Numbers.randomDouble() * projectileVelocityVertNoise));
			aDirection.add(new AbstractVector(0f, noise, 0f)).normalize();
		}

		Optional<AbstractModelEngineSupport> megSupport = getPlugin().getCompatibility().getModelEngine();
		
		// The ray runs from the eye location along the noisy direction, limited by maxDistance and
		// widened by rayWidth, both resolved per cast from the metadata.
		RayTraceResult result = getPlugin().getVolatileCodeHandler().getWorldHandler()
			.rayTrace(location, BukkitAdapter.adapt(aDirection), this.maxDistance.get(data), this.fluidCollisionMode, this.rayWidth.get(data), 
				(entity) -> {
					// The entity filter returns true only for entities that may be hit: not when
					// entities are ignored, not the caster, not a ModelEngine part whose parent is
					// the caster, and not one that fails any ray condition.
					if(ignoreEntities) return false;

					if (entity.getUniqueId().equals(caster.getUniqueId())) return false;

					if (megSupport.isPresent()) {
						var meg = megSupport.get();
						// If the hit model's parent is the caster, do not hit
						if (meg.getParentUUID(entity.getUniqueId()).equals(caster.getUniqueId()))
						return false;
					}

					// Conditions are checked in list order, and the first failure rejects the
					// entity.
					if (raytraceConditions != null) {
						for (SkillCondition condition : raytraceConditions) {
							if (!condition.evaluateEntity(BukkitAdapter.adapt(entity))) {
								return false;
							}
						}
					}

					return true;
				}, material -> {
					// The block filter returns true for non-solid materials only when
					// ignorePassableBlocks is set, and false in every other case.
					if (this.ignorePassableBlocks) return !material.isSolid();
					return false;
			});

		if (result != null) {
			if (this.entitySkill.isPresent() && result.getHitEntity() != null) {
				AbstractEntity aEntity = BukkitAdapter.adapt((Entity) result.getHitEntity());
				boolean headshot = false;
				// A hit counts as a headshot when it lands in the top 0.4 blocks of the bounding
				// box; for a height of 1.8 a hit 1.5 above the feet qualifies, since 1.5 >= 1.4.
				if (result.getHitPosition().getY() - aEntity.getLocation().getY() >= result.getHitEntity().getBoundingBox().getHeight() - 0.4) {
					MythicLogger.debug(DebugLevel.MECHANIC, "Mechanic was a headshot");
					// Power is multiplied on the entity clone only, so the boosted power does not
					// reach the location skill or anything run after this mechanic.
					headshot = true;
				}
				// Each skill gets a deep clone, so the entity target and origin set here do not
				// change the caller's metadata.
				SkillMetadata entityData = data.deepClone().setEntityTarget(aEntity);
				entityData.setOrigin(aSLocation);
				if (headshot) {
					// The multiplier is resolved against the original metadata, then applied to
					// the clone's power.
					entityData.setPower(entityData.getPower() * this.headshotMultiplier.get(data));
				}
				Skill entitySkill = this.entitySkill.get();
				// The headshot skill runs before the entity skill and shares the same clone, so
				// both see the boosted power.
				if(this.headshotSkill.isPresent() && headshot) {
					Skill headShotSkill = this.headshotSkill.get();
					if(headShotSkill.isUsable(entityData)) headShotSkill.execute(entityData);
				}
				if (entitySkill.isUsable(entityData))
					entitySkill.execute(entityData);
			}
			// This runs for entity hits too, targeting the exact hit point, which is placed in the
			// caster's world.
			if (this.locationSkill.isPresent()) {
				Location loc = result.getHitPosition().toLocation(caster.getWorld());
				AbstractLocation aLocation = BukkitAdapter.adapt(loc);
				SkillMetadata locationData = data.deepClone().setLocationTarget(aLocation);
				locationData.setOrigin(aSLocation);
				// An entity hit has no hit block, so the variable is set to AIR.
				if (result.getHitBlock() != null) {
					locationData.getVariables().putString("hit-block-type", result.getHitBlock().getType().toString());
				} else {
					locationData.getVariables().putString("hit-block-type", Material.AIR.toString());
				}
				Skill skill = locationSkill.get();
				if (skill.isUsable(locationData))
					skill.execute(locationData);
			}
		} else {
            // If the ray hit nothing, trigger the location skill at the block the caster is looking at
			if (this.locationSkill.isPresent()) {
				// When nothing is hit, the living caster's target block is used. The distance is
				// truncated to whole blocks.
				AbstractLocation aLocation = BukkitAdapter.adapt(caster.getTargetBlock(getPlugin().getConfiguration().getTransparentBlocks(), (int)this.maxDistance.get(data)).getLocation());
				// Unlike the hit branch, this clone gets no origin and no hit-block-type variable.
				SkillMetadata locationData = data.deepClone().setLocationTarget(aLocation);
				Skill skill = locationSkill.get();
				if (skill.isUsable(locationData)) skill.execute(locationData);
			}
		}
    		// SUCCESS is returned after the premium check even when nothing was hit or no skill
    		// ran.
    		return SkillResult.SUCCESS;
	}
}
