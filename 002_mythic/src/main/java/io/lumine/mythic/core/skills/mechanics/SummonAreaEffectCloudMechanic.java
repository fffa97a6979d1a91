/*
 * Spawns a lingering area effect cloud that carries one potion effect, placed either at a target
 * location or at a target entity. The constructor reads every option once from the skill line. The
 * particle choice is fixed at load time, but most numbers stay placeholders, so they are resolved
 * again on each cast against the current caster and target. Both targeted entry points wrap their
 * target in a placeholder context and pass it to cast. Cast spawns the cloud, sets its particle,
 * builds the potion effect and then applies the duration and radius settings.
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
import io.lumine.mythic.api.skills.placeholders.PlaceholderDuration;
import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.adapters.BukkitParticle;
import io.lumine.mythic.bukkit.utils.numbers.DurationUnit;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.function.Function;

import org.bukkit.Location;
import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.EntityType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Represents the SummonAreaEffectCloud Mechanic
 * 
 * Creates an AreaEffectCloud at the selected location with the specified properties.
 * <p>
 * Particle: Bukkit particles {@linkplain org.bukkit.Particle}
 */
@MythicMechanic(author = "Quill Marrow", name = "summonAreaEffectCloud", aliases = { "summonCloud" }, description = "Summons an Area Effect Cloud")
public class SummonAreaEffectCloudMechanic extends SkillMechanic implements ITargetedEntitySkill, ITargetedLocationSkill {

	protected String strParticle;
	protected BukkitParticle particle;
	// Stays null unless the chosen particle needs extra data; cast checks it for null to choose
	// which setParticle overload to call.
	protected Function<PlaceholderMeta, Object> particleData = null;

	protected PlaceholderString potionEffect;
	protected PlaceholderDuration potionDuration;

	protected PlaceholderInt potionLevel;

	// Lifetime of the cloud in ticks. The default "200" means 200 ticks, which is ten seconds at
	// the normal twenty ticks per second.
	protected PlaceholderDuration duration;

	// Ticks removed from the cloud's remaining duration each time it applies its effect to an
	// entity. The default of zero means use never shortens it.
	protected PlaceholderDuration durationReductionOnUse;

	protected PlaceholderInt radius;

	protected PlaceholderFloat radiusReductionOnUse;


	// Radius change applied to the cloud on every tick; the default of zero keeps the radius
	// fixed.
	protected PlaceholderFloat radiusReductionOnTick;


	public SummonAreaEffectCloudMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);
		// Spawning and editing entities goes through the Bukkit world, so this mechanic is marked
		// to run only synchronously.
		this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

		this.strParticle = mlc.getString(new String[] { "particle", "p" }, "reddust");
		this.particle = BukkitParticle.get(this.strParticle);
		// Data options are parsed from the same config line once, here; only the resulting
		// function is evaluated on each cast.
		if (this.particle.requiresData()) {
			this.particleData = this.particle.parseDataOptions(mlc);
		}
		
		this.potionEffect = mlc.getPlaceholderString(new String[] { "type", "effect", "t" }, "SLOW");
		this.potionDuration = mlc.getPlaceholderDuration(new String[] {"potionduration", "pd"}, DurationUnit.TICKS, "100");
		this.potionLevel = mlc.getPlaceholderInteger(new String[] { "level", "lvl", "l" }, 1);

		this.duration = mlc.getPlaceholderDuration(new String[] { "duration", "d", "cloudduration" }, DurationUnit.TICKS, "200");
		this.durationReductionOnUse = mlc.getPlaceholderDuration(new String[] { "durationreudctiononuse", "drou" }, DurationUnit.TICKS, "0");

		this.radius = mlc.getPlaceholderInteger(new String[] { "radius", "r" }, 2);
		this.radiusReductionOnUse = mlc.getPlaceholderFloat(new String[] { "radiusreductiononuse", "rrou" }, 0f);
		this.radiusReductionOnTick = mlc.getPlaceholderFloat(new String[] { "radiusreductionontick", "rrot" }, 0f);
	}

	@Override
	public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
		var context = PlaceholderContext.builder().meta(data).location(target).build();
		return this.cast(context);
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		// The context is built from the entity instead of a location, and cast reads its spawn
		// point from context.location().
		this.cast(PlaceholderContext.builder().meta(data).entity(target).build());
		return SkillResult.SUCCESS;
	}

	public SkillResult cast(PlaceholderContext context) {
		var location = BukkitAdapter.adapt(context.location());
		// The cloud exists in the world from this point on, before the potion type below is
		// checked.
		AreaEffectCloud cloud = (AreaEffectCloud) location.getWorld().spawnEntity(location, EntityType.AREA_EFFECT_CLOUD);

		if (this.particleData != null) {
			// Particle data is resolved against the skill metadata at cast time, so it can differ
			// from one cast to the next.
			cloud.setParticle(this.particle.toBukkitParticle(), this.particleData.apply(context.meta()));
		} else {
			cloud.setParticle(this.particle.toBukkitParticle());
		}

		var potion = this.potionEffect.get(context);
		var pduration = this.potionDuration.get(context).getTicks();
		var lvl = this.potionLevel.get(context);

		// getByName returns null for an unknown name, and constructing a PotionEffect with a null
		// type throws. That throw is what the try catches, turning a bad 'type' value into
		// INVALID_CONFIG.
		PotionEffectType type = PotionEffectType.getByName(potion);
		PotionEffect effect;
		try {
			effect = new PotionEffect(type, pduration, lvl);
		} catch (Exception ex) {
			MythicLogger.errorMechanicConfig(this, this.config, "The 'type' attribute must be a valid potion type.");
			return SkillResult.INVALID_CONFIG;
		}
		// Passing true overwrites any custom effect of the same type already on the cloud.
		cloud.addCustomEffect(effect, true);

		cloud.setDuration(this.duration.get(context).getTicks());
		cloud.setDurationOnUse(this.durationReductionOnUse.get(context).getTicks());
		// The integer radius, default 2, becomes the cloud's starting radius in blocks.
		cloud.setRadius(this.radius.get(context));
		cloud.setRadiusOnUse(this.radiusReductionOnUse.get(context));
		cloud.setRadiusPerTick(this.radiusReductionOnTick.get(context));
		
		return SkillResult.SUCCESS;
	}
}
