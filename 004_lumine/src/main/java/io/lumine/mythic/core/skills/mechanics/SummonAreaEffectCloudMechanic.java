/*
 * Spawns a potion area effect cloud for a skill aimed at a location or at an entity, using options
 * from the mechanic line. The particle and any parser for its data are resolved once, in the
 * constructor. The potion type, its duration and level, and the cloud's duration, radius and
 * shrink settings are placeholders that are resolved on each cast. Both targeted entry points
 * build a PlaceholderContext and pass it to cast(PlaceholderContext), which spawns the cloud and
 * applies these settings. A potion name that cannot be resolved produces a config error and
 * INVALID_CONFIG.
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
import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.adapters.BukkitParticle;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.function.Function;

import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.EntityType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * A mechanic that summons an area effect cloud
 */
@MythicMechanic(
		author = "Skillwright",
		name = "summonAreaEffectCloud",
        aliases = {"summonCloud"},
		description = "Summons an Area Effect Cloud"
)
public class SummonAreaEffectCloudMechanic extends SkillMechanic implements ITargetedEntitySkill, ITargetedLocationSkill {


	protected String strParticle;
	protected BukkitParticle particle;
	// Stays null unless the chosen particle requires data, and cast checks it to choose between
	// the two setParticle overloads.
	protected Function<PlaceholderMeta, Object> particleData = null;
	protected PlaceholderString potionEffect;
	protected PlaceholderInt potionDuration;
	protected PlaceholderInt potionLevel;
	protected PlaceholderInt duration;
	protected PlaceholderInt durationReductionOnUse;
	protected PlaceholderInt radius;
	protected PlaceholderFloat radiusReductionOnUse;
	protected PlaceholderFloat radiusReductionOnTick;

	public SummonAreaEffectCloudMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);
		this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

		// The particle is resolved from the particle or p key, which defaults to reddust.
		this.strParticle = mlc.getString(new String[]{"particle", "p"}, "reddust");
		this.particle = BukkitParticle.get(strParticle);
		// Data options are parsed only for particles that need them, and the result is kept as a
		// function evaluated against each cast's metadata.
		if (this.particle.requiresData()) {
			this.particleData = this.particle.parseDataOptions(mlc);
		}

		this.potionEffect = mlc.getPlaceholderString(new String[]{"type", "effect", "t"}, "SLOW");
		this.potionDuration = mlc.getPlaceholderInteger(new String[]{"potionduration", "pd"}, 100);
		this.potionLevel = mlc.getPlaceholderInteger(new String[]{"level", "lvl", "l"}, 1);
		this.duration = mlc.getPlaceholderInteger(new String[]{"duration", "d", "cloudduration"}, 200);
		this.durationReductionOnUse = mlc.getPlaceholderInteger(new String[]{"durationreudctiononuse", "drou"}, 0);
		this.radius = mlc.getPlaceholderInteger(new String[]{"radius", "r"}, 2);
		this.radiusReductionOnUse = mlc.getPlaceholderFloat(new String[]{"radiusreductiononuse", "rrou"}, 0.0f);
		this.radiusReductionOnTick = mlc.getPlaceholderFloat(new String[]{"radiusreductionontick", "rrot"}, 0.0f);
	}

	@Override
	public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
		// The context carries the target location, and cast reads the spawn point from it.
		var context = PlaceholderContext.builder().meta(data).location(target).build();
		return cast(context);
	}

	public SkillResult cast(PlaceholderContext context) {
		// Both entry points reach this method, with a context built from either the target
		// location or the target entity.
		var location = BukkitAdapter.adapt(context.location());

		// spawnEntity returns a plain Entity, and the cast is valid because AREA_EFFECT_CLOUD is
		// the type requested.
		AreaEffectCloud cloud = (AreaEffectCloud) location.getWorld().spawnEntity(location, EntityType.AREA_EFFECT_CLOUD);
		if (particleData != null)
			cloud.setParticle(particle.toBukkitParticle(), particleData.apply(context.meta()));
		else
			cloud.setParticle(particle.toBukkitParticle());

		String potion = potionEffect.get(context);
		int pduration = potionDuration.get(context);
		int lvl = potionLevel.get(context);
		// An unrecognized name makes getByName return null, the PotionEffect constructor then
		// throws, and the catch reports that as an invalid 'type' attribute.
		PotionEffectType type = PotionEffectType.getByName(potion);
		PotionEffect effect;
		try {
			effect = new PotionEffect(type, pduration, lvl);
		} catch (Exception ex) {
			MythicLogger.errorMechanicConfig(this, this.config, "The 'type' attribute must be a valid potion type.");
			return SkillResult.INVALID_CONFIG;
		}
		// The true argument lets this effect overwrite an existing custom effect of the same type
		// on the cloud.
		cloud.addCustomEffect(effect, true);

		// With the defaults the cloud lasts 200 ticks at radius 2 and loses nothing on use or per
		// tick, and its potion is level 1 for 100 ticks.
		cloud.setDuration(this.duration.get(context));
		cloud.setDurationOnUse(this.durationReductionOnUse.get(context));
		cloud.setRadius(this.radius.get(context));
		cloud.setRadiusOnUse(this.radiusReductionOnUse.get(context));
		cloud.setRadiusPerTick(this.radiusReductionOnTick.get(context));

		return SkillResult.SUCCESS;
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		// Entity targets are spawned through the same path as locations, with the context built
		// from the entity.
		cast(PlaceholderContext.builder().meta(data).entity(target).build());
		return SkillResult.SUCCESS;
	}
}
