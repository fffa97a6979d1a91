/*
 * Builds a projectile shot from a skill line's options and fires it at an entity's location or at
 * a given location. The constructor reads velocity, offsets, arrow, potion and trident options. It
 * also maps the type option to a ProjectileType and a Bukkit projectile class. Both cast entry
 * points lead into shoot, which builds the launch origin and a velocity vector and hands them,
 * with this mechanic, to the SkillAdapter. The getters expose the stored options.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.adapters.SkillAdapter;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.ITargetedLocationSkill;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.utils.terminable.Terminable;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.damage.DamagingMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.Color;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Egg;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Snowball;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.entity.Trident;

@MythicMechanic(
		author = "rebuild",
		name = "shoot",
		aliases = { "shootprojectile", "shootprojetile" },
		description = "Shoots a projectile at the target"
)
public class ShootMechanic extends DamagingMechanic implements ITargetedEntitySkill, ITargetedLocationSkill {
	// Starts as REGULAR in the constructor; only the POTION, SPLASH_POTION, LINGERING_POTION,
	// TRIDENT, ITEM, BLOCK and FALLING_BLOCK type values change it.
	protected ProjectileType projectileType;

	// Added to the y of the cloned origin in shoot; a value of zero skips the add entirely.
	protected float startYOffset;
	protected float startForwardOffset;
	protected float startSideOffset;
	// Resolved on every cast by resolveVelocity, so a placeholder can give each shot a different
	// speed.
	protected PlaceholderDouble projectileVelocity;
	protected boolean powerAffectsVelocity;
	// Entity class passed to shootProjectile; it stays Arrow unless the type option selects
	// another class.
	protected Class<? extends Projectile> projectileClass;

	protected Boolean bounce;
	protected Boolean canPickup;
	protected int pierceLevel;
	protected int knockbackStrength;
	
	protected Boolean fromOrigin;

	protected PlaceholderString potionEffectType;
	protected PlaceholderInt potionDuration;
	protected PlaceholderInt potionAmplifier;

	protected PlaceholderString tridentItem;

	public ShootMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		super(manager, file, line, mlc);

		this.projectileType = ProjectileType.REGULAR;
		this.projectileClass = Arrow.class;
		// Shooting spawns a Bukkit entity, so the mechanic is restricted to synchronous execution.
		this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

		this.projectileVelocity = mlc.getPlaceholderDouble(new String[] { "velocity", "v" }, 1.0D);
		this.powerAffectsVelocity = mlc.getBoolean(new String[] { "poweraffectsvelocity", "pav" }, true);

		this.startYOffset = mlc.getFloat(new String[] { "startyoffset", "syo" }, 0.0f);
		this.startForwardOffset = mlc.getFloat(new String[] { "forwardoffset", "startfoffset", "sfo" }, 0.0f);
		this.startSideOffset = mlc.getFloat(new String[] { "sideoffset", "startsoffset", "sso" }, 0.0f);

		this.bounce = mlc.getBoolean(new String[] { "bounce" } , false);
		this.canPickup = mlc.getBoolean(new String[] { "pickup" } , false);
		this.knockbackStrength = mlc.getInteger(new String[] { "knockback", "kb" }, 0);
		this.pierceLevel = mlc.getInteger(new String[] { "piercelevel", "pl" }, 0);
		
		this.fromOrigin = mlc.getBoolean(new String[] { "fromorigin", "fo" } , false);

		this.potionEffectType = mlc.getPlaceholderString(new String[] { "potiontype", "ptype", "effect", "pt", "pe" }, "SLOW");
		this.potionDuration = mlc.getPlaceholderInteger(new String[] { "potionduration", "pduration", "pd" }, 100);
		this.potionAmplifier = mlc.getPlaceholderInteger(new String[] { "potionlevel", "plevel", "lvl", "pl" }, 1);

		this.tridentItem = mlc.getPlaceholderString(new String[] { "tridentitem", "titem", "ti" }, "");

		// The value is upper-cased, so "snowball" and "SNOWBALL" hit the same case; a value that
		// matches no case leaves the REGULAR and Arrow defaults in place.
		final String projectile = mlc.getString(new String[] { "type", "t" }, "ARROW").toUpperCase();
		switch (projectile) {
			case "SNOWBALL" -> projectileClass = org.bukkit.entity.Snowball.class;
			case "EGG" -> projectileClass = org.bukkit.entity.Egg.class;
			case "ENDERPEARL" -> projectileClass = EnderPearl.class;

			case "POTION", "SPLASH_POTION" -> {
				this.projectileType = ProjectileType.POTION;
				this.projectileClass = org.bukkit.entity.ThrownPotion.class;
			}

			case "LINGERING_POTION" -> {
				this.projectileType = ProjectileType.LINGERING_POTION;
				this.projectileClass = org.bukkit.entity.ThrownPotion.class;
			}

			case "TRIDENT" -> {
				this.projectileType = ProjectileType.TRIDENT;
				this.projectileClass = org.bukkit.entity.Trident.class;
			}

			// ITEM and BLOCK set only projectileType; projectileClass keeps the Arrow default.
			case "ITEM" -> this.projectileType = ProjectileType.ITEM;
			case "BLOCK", "FALLING_BLOCK" -> this.projectileType = ProjectileType.BLOCK;
		}
	}

	@Override
	public SkillResult castAtEntity(final SkillMetadata data, final AbstractEntity target) {
		// Aims at the entity's location at the moment of the cast; a null entity returns
		// INVALID_TARGET without calling shoot.
		return target == null ? SkillResult.INVALID_TARGET : shoot(data, target.getLocation());
	}

	@Override
	public SkillResult castAtLocation(final SkillMetadata data, final AbstractLocation target) {
		return shoot(data, target);
	}

	public SkillResult shoot(final SkillMetadata data, final AbstractLocation target) {
		// This check covers the location entry point, which passes its target through unchecked.
		if (target == null) {
			return SkillResult.INVALID_TARGET;
		}

		SkillCaster caster = data.getCaster();
		// Cloned so that adding the y offset below does not change the origin held by data.
		AbstractLocation origin = data.getOrigin().clone();

		if (this.startYOffset != 0.0F) {
			origin = origin.add(0.0D, this.startYOffset, 0.0D);
		}

		// With fromorigin off, the direction starts at the caster entity rather than at the offset
		// origin, so syo moves the spawn point without re-aiming. Example: source (0,0,0), target
		// (10,0,0), velocity 1.5 and power 2 give direction (1,0,0) times 3, which is (3,0,0).
		final AbstractLocation vectorSource = this.fromOrigin ? origin : caster.getEntity().getLocation();
		final AbstractVector vector = target.toVector().subtract(vectorSource.toVector())
			.normalize()
			.multiply(this.resolveVelocity(data));

		final AbstractEntity projectile = SkillAdapter.get().shootProjectile(caster, target, origin, this.projectileClass, vector, this);
		// A tracker is created only when the adapter returned an entity; the result is SUCCESS
		// either way.
		if (projectile != null) {
			new ProjectileTracker(data, projectile, this.power);
		}

		return SkillResult.SUCCESS;
	}

	// Example: a velocity of 1.5 with power 2 gives 3.0 when poweraffectsvelocity is true, and
	// stays 1.5 when it is false.
	protected float resolveVelocity(final SkillMetadata data) {
    	float velocity = (float)this.projectileVelocity.get(data);
		if (this.powerAffectsVelocity) {
			velocity *= data.getPower();
    	}

		return velocity;
	}

	/**
	 * Kind of projectile this mechanic shoots.
	 */
	public static enum ProjectileType {
		REGULAR, ITEM, BLOCK, POTION, LINGERING_POTION, TRIDENT;

		private ProjectileType() {
		}
	}

	/**
	 * Tracker for a shot projectile; currently does nothing.
	 */
	public static class ProjectileTracker implements Runnable, Terminable {
		public ProjectileTracker(final SkillMetadata data, final AbstractEntity projectile, final float power) {
		}

		@Override
		public void run() {
		}

		@Override
		public void close() {
		}
	}

	public ProjectileType getProjectileType() {
		return projectileType;
	}

	public Boolean getBounce() {
		return bounce;
	}

	public Boolean getCanPickup() {
		return canPickup;
	}

	public int getPierceLevel() {
		return pierceLevel;
	}

	public int getKnockbackStrength() {
		return knockbackStrength;
	}

	public Boolean getFromOrigin() {
		return fromOrigin;
	}

	public PlaceholderString getPotionEffectType() {
		return potionEffectType;
	}

	public PlaceholderInt getPotionDuration() {
		return potionDuration;
	}

	public PlaceholderInt getPotionAmplifier() {
		return potionAmplifier;
	}

	public PlaceholderString getTridentItem() {
		return tridentItem;
	}

	public Color getPotionColor() {
		return null;
	}

}
