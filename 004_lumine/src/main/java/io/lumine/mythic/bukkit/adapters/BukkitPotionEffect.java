/*
 * Describes a potion effect by type name, duration, level and the ambient, particle and icon
 * flags, and builds the matching Bukkit PotionEffect once, in the constructor. Static helpers
 * convert between effect types and names, choosing by server version: servers before 1.20.5 use
 * the legacy getName and getByName, and later servers use the namespaced key plus a table of
 * aliases. Lombok generates getters, toString, equals and hashCode over every field, including the
 * built effect.
 */
package io.lumine.mythic.bukkit.adapters;

import io.lumine.mythic.api.adapters.AbstractPotionEffect;
import io.lumine.mythic.bukkit.utils.version.MinecraftVersions;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

@Getter
@ToString
@EqualsAndHashCode
public class BukkitPotionEffect implements AbstractPotionEffect {
	private final String effectName;
	private final int duration;
	private final int level;
	private final boolean ambient;
	private final boolean particles;
	private final boolean icon;

	/**
	 * Built once and returned as the same instance by every toBukkitEffect call, so it always
	 * reflects the values given at construction.
	 */
	private final PotionEffect effect;

	public BukkitPotionEffect(String effectType, int duration, int level, boolean ambient, boolean particles, boolean icon) {
		this.effectName = effectType;
		this.duration = duration;
		this.level = level;
		this.ambient = ambient;
		this.particles = particles;
		this.icon = icon;

		// Must run after all fields are assigned, because buildEffect reads them.
		this.effect = buildEffect();
	}

	public PotionEffect toBukkitEffect() {
		return this.effect;
	}

	private PotionEffect buildEffect() {
		// The level goes to Bukkit's amplifier parameter, and the duration is in ticks.
		return new PotionEffect(getEffectType(this.effectName), this.duration, this.level, this.ambient, this.particles, this.icon);
	}

	public static String getEffectName(PotionEffectType effect) {
		if (ServerVersion.isBefore(MinecraftVersions.v1_20_5)) {
			return effect.getName();
		}

		// Returns only the key path without its namespace, for example "speed" for
		// minecraft:speed. getEffectType upper-cases this to "SPEED", so names produced here
		// resolve back to the same type on these servers.
		return effect.getKey().getKey();
	}

	@SuppressWarnings("deprecation")
	public static PotionEffectType getEffectType(String effectName) {
		if (ServerVersion.isBefore(MinecraftVersions.v1_20_5)) {
			// Legacy lookup uses the name exactly as given, with no alias handling.
			return PotionEffectType.getByName(effectName);
		}

		// Map current names and legacy aliases to the effect constants
		return switch (effectName.toUpperCase()) {
			case "SPEED", "SWIFTNESS", "QUICKNESS" -> PotionEffectType.SPEED;
			case "SLOWNESS", "SLOW" -> PotionEffectType.SLOWNESS;
			case "HASTE", "QUICK_DIGGING", "FAST_MINING" -> PotionEffectType.HASTE;
			case "MINING_FATIGUE", "DIG_SLOWDOWN", "SLOW_DIGGING" -> PotionEffectType.MINING_FATIGUE;
			case "STRENGTH", "INCREASE_DAMAGE", "POWER" -> PotionEffectType.STRENGTH;
			case "INSTANT_HEALTH", "HEAL", "HEALING" -> PotionEffectType.INSTANT_HEALTH;
			case "INSTANT_DAMAGE", "HARM", "HURTING" -> PotionEffectType.INSTANT_DAMAGE;
			case "JUMP_BOOST", "JUMP", "HIGH_JUMP" -> PotionEffectType.JUMP_BOOST;
			case "NAUSEA", "CONFUSION", "SICKNESS" -> PotionEffectType.NAUSEA;
			case "REGENERATION", "REGEN", "HEAL_OVER_TIME" -> PotionEffectType.REGENERATION;
			case "RESISTANCE", "DAMAGE_RESISTANCE", "LESS_DAMAGE" -> PotionEffectType.RESISTANCE;
			case "FIRE_RESISTANCE", "FIRE_PROOF" -> PotionEffectType.FIRE_RESISTANCE;
			case "WATER_BREATHING", "AQUA_BREATHING", "UNDERWATER_BREATHING" -> PotionEffectType.WATER_BREATHING;
			case "INVISIBILITY", "INVISIBLE", "STEALTH" -> PotionEffectType.INVISIBILITY;
			case "BLINDNESS", "BLIND" -> PotionEffectType.BLINDNESS;
			case "NIGHT_VISION", "SEE_IN_DARK" -> PotionEffectType.NIGHT_VISION;
			case "HUNGER", "STARVATION" -> PotionEffectType.HUNGER;
			case "WEAKNESS", "LESS_STRENGTH" -> PotionEffectType.WEAKNESS;
			case "POISON", "TOXIN" -> PotionEffectType.POISON;
			case "WITHER", "DECAY" -> PotionEffectType.WITHER;
			case "HEALTH_BOOST", "EXTRA_HEALTH" -> PotionEffectType.HEALTH_BOOST;
			case "ABSORPTION", "EXTRA_HEARTS" -> PotionEffectType.ABSORPTION;
			case "SATURATION", "FULLNESS" -> PotionEffectType.SATURATION;
			case "GLOWING", "LUMINANCE" -> PotionEffectType.GLOWING;
			case "LEVITATION", "FLOATING" -> PotionEffectType.LEVITATION;
			case "LUCK", "GOOD_LUCK" -> PotionEffectType.LUCK;
			case "UNLUCK", "BAD_LUCK", "CURSE_OF_LUCK" -> PotionEffectType.UNLUCK;
			case "SLOW_FALLING", "SOFT_LANDING" -> PotionEffectType.SLOW_FALLING;
			case "CONDUIT_POWER", "CONDUIT_BOOST" -> PotionEffectType.CONDUIT_POWER;
			case "DOLPHINS_GRACE", "SWIM_BOOST" -> PotionEffectType.DOLPHINS_GRACE;
			case "BAD_OMEN", "OMEN", "VILLAGE_CURSE" -> PotionEffectType.BAD_OMEN;
			case "HERO_OF_THE_VILLAGE", "HEROISM", "VILLAGE_HERO" -> PotionEffectType.HERO_OF_THE_VILLAGE;

			case "DARKNESS", "BLACKOUT" -> PotionEffectType.DARKNESS;
			case "TRIAL_OMEN", "TRIAL_CURSE" -> PotionEffectType.TRIAL_OMEN;
			case "RAID_OMEN", "RAID_TRIGGER" -> PotionEffectType.RAID_OMEN;
			case "WIND_CHARGED", "GUST_CHARGE" -> PotionEffectType.WIND_CHARGED;
			case "WEAVING", "SPIDER_DEATH" -> PotionEffectType.WEAVING;
			case "OOZING", "SLIME_DEATH" -> PotionEffectType.OOZING;
			case "INFESTED", "SILVERFISH_HIT" -> PotionEffectType.INFESTED;

			// Names not in the table fall back to the deprecated getByName with the original,
			// un-upper-cased string, and whatever that returns, possibly null, is passed through.
			default -> PotionEffectType.getByName(effectName);
		};
	}
}
