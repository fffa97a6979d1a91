/*
 * Resolves an enchantment name to a Bukkit Enchantment once, at construction, and keeps both the
 * name and the result. On servers older than 1.20.5 the name goes straight to
 * Enchantment.getByName. On newer servers, a case-insensitive table maps several spellings onto
 * the current constants, and any name outside the table falls back to getByName. Lombok's @Data
 * supplies getters, equals, hashCode and toString from the two fields.
 */
package io.lumine.mythic.bukkit.adapters;

import io.lumine.mythic.api.adapters.AbstractEnchantment;
import io.lumine.mythic.bukkit.utils.version.MinecraftVersions;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;

import lombok.Data;

import org.bukkit.enchantments.Enchantment;

/**
 * Enchantment adapter that provides compatibility for MC version differences.
 */
@Data
public class BukkitEnchantment implements AbstractEnchantment {
	/**
	 * Keeps the text exactly as given, even when no enchantment was found for it.
	 */
	private final String enchantmentName;
	private final Enchantment enchantment;

	public BukkitEnchantment(String enchantmentName) {
		this.enchantmentName = enchantmentName;
		// Resolved only here. getByName returns null for an unknown name, so this field can be
		// null and callers see that rather than an exception.
		this.enchantment = getEnchantment(enchantmentName);
	}

	/**
	 * Gets the Bukkit enchantment by the given name. From 1.20.5 onwards, legacy and alias names are mapped to the current constants.
	 */
	public static Enchantment getEnchantment(String enchantmentName) {
		// The server version is checked on every call. Below 1.20.5 the name is passed on
		// unchanged, including its case.
		if (ServerVersion.isBefore(MinecraftVersions.v1_20_5)) {
			// Legacy names are still accurate before 1.20.5.
			return Enchantment.getByName(enchantmentName);
		}
		// Upper-casing makes the table case-insensitive. For example, "damage_all", "Sharpness"
		// and "SHARPNESS" all reach the same arm and return SHARPNESS.
		switch (enchantmentName.toUpperCase()) {
			// Armour
			case "PROTECTION","GENERAL_PROTECTION","PROTECTION_ENVIRONMENTAL" -> {
				// Each arm groups every spelling that resolves to one constant. A new alias
				// belongs in its matching arm, because Java rejects the same string label in two
				// arms.
				return Enchantment.PROTECTION;
			}
			case "PROTECTION_FIRE","FIRE_PROTECTION","FIRE_RESISTANCE" -> {
				return Enchantment.FIRE_PROTECTION;
			}
			case "PROTECTION_FALL","FEATHER_FALLING","FALL_PROTECTION" -> {
				return Enchantment.FEATHER_FALLING;
			}
			case "BLAST_PROTECTION","PROTECTION_EXPLOSIONS","EXPLOSION_PROTECTION" -> {
				return Enchantment.BLAST_PROTECTION;
			}
			case "PROTECTION_PROJECTILE","PROJECTILE_PROTECTION","ARROW_PROTECTION" -> {
				return Enchantment.PROJECTILE_PROTECTION;
			}
			case "OXYGEN","RESPIRATION" -> {
				return Enchantment.RESPIRATION;
			}
			case "WATER_WORKER","AQUA_AFFINITY","UNDERWATER_MINING_SPEED" -> {
				return Enchantment.AQUA_AFFINITY;
			}
			case "THORNS" -> {
				return Enchantment.THORNS;
			}
			case "DEPTH_STRIDER","WATER_SPEED" -> {
				return Enchantment.DEPTH_STRIDER;
			}
			case "FROST_WALKER","ICE_WALKER" -> {
				return Enchantment.FROST_WALKER;
			}
			case "CURSE_OF_BINDING","BINDING_CURSE" -> {
				return Enchantment.BINDING_CURSE;
			}
			case "SWIFT_SNEAK","QUICK_SNEAK" -> {
				return Enchantment.SWIFT_SNEAK;
			}

			// Weapons
			case "DAMAGE_ALL","SHARPNESS" -> {
				// Both the older constant name and the current name land here, so existing
				// configuration keeps working on newer servers.
				return Enchantment.SHARPNESS;
			}
			case "DAMAGE_UNDEAD","SMITE" -> {
				return Enchantment.SMITE;
			}
			case "DAMAGE_ARTHROPODS","BANE_OF_ARTHROPODS" -> {
				return Enchantment.BANE_OF_ARTHROPODS;
			}
			case "KNOCKBACK","PUSHBACK" -> {
				return Enchantment.KNOCKBACK;
			}
			case "FIRE_ASPECT","FIRE_DAMAGE" -> {
				return Enchantment.FIRE_ASPECT;
			}
			case "LOOT_BONUS_MOBS","LOOTING","MOB_LOOTING" -> {
				return Enchantment.LOOTING;
			}
			case "SWEEPING_EDGE","SWEEP_DAMAGE" -> {
				return Enchantment.SWEEPING_EDGE;
			}

			// Tools
			case "DIG_SPEED","EFFICIENCY","FAST_MINING" -> {
				return Enchantment.EFFICIENCY;
			}
			case "SILK_TOUCH" -> {
				return Enchantment.SILK_TOUCH;
			}
			case "DURABILITY","UNBREAKING","INCREASED_DURABILITY" -> {
				return Enchantment.UNBREAKING;
			}
			case "LOOT_BONUS_BLOCKS","FORTUNE","BLOCK_LOOTING" -> {
				return Enchantment.FORTUNE;
			}

			// Bows and fishing rods
			case "ARROW_DAMAGE","POWER","BOW_POWER" -> {
				return Enchantment.POWER;
			}
			case "ARROW_KNOCKBACK","PUNCH" -> {
				return Enchantment.PUNCH;
			}
			case "ARROW_FIRE","FLAME" -> {
				return Enchantment.FLAME;
			}
			case "ARROW_INFINITE","INFINITY","UNLIMITED_ARROWS" -> {
				return Enchantment.INFINITY;
			}
			case "LUCK","LUCK_OF_THE_SEA","FISHING_LUCK" -> {
				return Enchantment.LUCK_OF_THE_SEA;
			}
			case "LURE" -> {
				return Enchantment.LURE;
			}

			// Tridents
			case "LOYALTY","TRIDENT_RETURN" -> {
				return Enchantment.LOYALTY;
			}
			case "IMPALING","OCEAN_MOB_DAMAGE" -> {
				return Enchantment.IMPALING;
			}
			case "RIPTIDE","TRIDENT_LAUNCH" -> {
				return Enchantment.RIPTIDE;
			}
			case "CHANNELING" -> {
				return Enchantment.CHANNELING;
			}

			// Crossbows
			case "MULTISHOT" -> {
				return Enchantment.MULTISHOT;
			}
			case "QUICK_CHARGE","FAST_RELOAD" -> {
				return Enchantment.QUICK_CHARGE;
			}
			case "PIERCING","ARROW_PIERCE" -> {
				return Enchantment.PIERCING;
			}

            // Maces
            case "DENSITY" -> {
                // The three mace arms accept only their own names, with no alias.
                return Enchantment.DENSITY;
            }
            case "BREACH" -> {
                return Enchantment.BREACH;
            }
            case "WIND_BURST" -> {
                return Enchantment.WIND_BURST;
            }

            // Other
			case "MENDING" -> {
				return Enchantment.MENDING;
			}
			case "VANISHING_CURSE" -> {
				return Enchantment.VANISHING_CURSE;
			}
			case "SOUL_SPEED" -> {
				return Enchantment.SOUL_SPEED;
			}

			default -> {
				// The fallback receives the original string, not the upper-cased one. How it
				// matches therefore depends on getByName's own handling of case.
				return Enchantment.getByName(enchantmentName);
			}
		}
	}
}
