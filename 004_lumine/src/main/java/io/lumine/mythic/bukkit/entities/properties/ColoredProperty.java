/*
 * Sets the colour-like variant of a spawned entity from a configured name, such as a horse coat,
 * sheep wool, parrot variant, fish pattern or cat type. The name comes from a mob config, a line
 * config or a plain string, and applyProperties checks the entity's type to pick the matching
 * enum. The parsed enum value is cached in the instance on the first call and reused on later
 * calls.
 */
package io.lumine.mythic.bukkit.entities.properties;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.utils.version.MinecraftVersions;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.logging.MythicLogger;

import org.bukkit.DyeColor;
import org.bukkit.entity.Cat;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Horse;
import org.bukkit.entity.Llama;
import org.bukkit.entity.Parrot;
import org.bukkit.entity.Sheep;
import org.bukkit.entity.Shulker;
import org.bukkit.entity.TraderLlama;
import org.bukkit.entity.TropicalFish;

public class ColoredProperty implements EntityPropertySet {
	private String strColor;
	/**
	 * Holds the resolved enum for whichever branch ran first, so one instance should be applied to
	 * a single entity kind; the casts below assume the cached value matches the current branch.
	 */
	private Object color;
	
	/**
	 * Reads Options.Color and falls back to WHITE when the key is absent.
	 */
	public ColoredProperty(MythicConfig mc) {
		strColor = mc.getString("Options.Color", "WHITE");
	}
	
	public ColoredProperty(MythicLineConfig mc) {
		// Same default as the mob config constructor, but read from the inline "color" key.
		strColor = mc.getString("color", "WHITE");
	}
	
	public ColoredProperty(String color) {
		strColor = color;
	}
	
	@Override
	public Entity applyProperties(Entity entity) {
		// Horses etc
		if (entity instanceof Horse) {
			// The name is parsed only once: after the first success or fallback, later calls skip
			// parsing and logging.
			if (this.color == null) {
				try {
					// Upper-casing lets "brown" match BROWN; a null or unknown name throws and
					// lands in the catch.
					this.color = Horse.Color.valueOf(strColor.toUpperCase());
				} catch (Error | Exception ex) {
					// The fallback is cached too, so a bad name is logged once per instance, not
					// once per entity.
					this.color = Horse.Color.WHITE;
					MythicLogger.error("Invalid color '" + this.strColor +"' configured for Horse");
				}
			}
			
			Horse.Color color = (Horse.Color) this.color;
			Horse target = (Horse)entity;
			target.setColor(color);
		}
		
		else if (entity instanceof Llama) {
			if (this.color == null) {
				try {
					this.color = Llama.Color.valueOf(strColor.toUpperCase());
				} catch (Error | Exception ex) {
					this.color = Llama.Color.WHITE;
					MythicLogger.error("Invalid color '" + this.strColor +"' configured for Llama");
				}
			}
			
			Llama.Color color = (Llama.Color) this.color;
			Llama target = (Llama)entity;
			target.setColor(color);
		}
		
		else if (entity instanceof TraderLlama) {
			if (this.color == null) {
				try {
					this.color = Llama.Color.valueOf(strColor.toUpperCase());
				} catch (Error | Exception ex) {
					this.color = Llama.Color.WHITE;
					MythicLogger.error("Invalid color '" + this.strColor +"' configured for TraderLlama");
				}
			}
			
			Llama.Color color = (Llama.Color) this.color;
			TraderLlama target = (TraderLlama)entity;
			target.setColor(color);
		}
		
		else if (entity instanceof Parrot) {
			if (this.color == null) {
				try {
					this.color = Parrot.Variant.valueOf(strColor.toUpperCase());
				} catch (Error | Exception ex) {
					// Parrots have no WHITE variant, so BLUE is the default here.
					this.color = Parrot.Variant.BLUE;
					MythicLogger.error("Invalid color '" + this.strColor +"' configured for Parrot");
				}
			}
			
			Parrot.Variant color = (Parrot.Variant) this.color;
			Parrot target = (Parrot)entity;
			target.setVariant(color);
		}
		
		else if (entity instanceof Sheep) {
			if (this.color == null) {
				try {
					this.color = DyeColor.valueOf(strColor.toUpperCase());
				} catch (Error | Exception ex) {
					this.color = DyeColor.WHITE;
					MythicLogger.error("Invalid color '" + this.strColor +"' configured for Sheep");
				}
			}
			
			DyeColor color = (DyeColor) this.color;
			Sheep target = (Sheep)entity;
			target.setColor(color);
		}
		
		else if (entity instanceof Shulker) {
			if (this.color == null) {
				try {
					this.color = DyeColor.valueOf(strColor.toUpperCase());
				} catch (Error | Exception ex) {
					this.color = DyeColor.WHITE;
					MythicLogger.error("Invalid color '" + this.strColor +"' configured for Shulker");
				}
			}
			
			DyeColor color = (DyeColor) this.color;
			Shulker target = (Shulker)entity;
			target.setColor(color);
		}
		
		else if (entity instanceof TropicalFish) {
			if (this.color == null) {
				try {
					this.color = TropicalFish.Pattern.valueOf(strColor.toUpperCase());
				} catch (Error | Exception ex) {
					// Fish patterns have no colour names, so GLITTER is the fallback value.
					this.color = TropicalFish.Pattern.GLITTER;
					MythicLogger.error("Invalid color '" + this.strColor +"' configured for TropicalFish");
				}
			}
			
			TropicalFish.Pattern color = (TropicalFish.Pattern) this.color;
			TropicalFish target = (TropicalFish)entity;
			target.setPattern(color);
		}
		
		// Cats!
		else if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_14)) {
			if (entity instanceof Cat) {
				if (this.color == null) {
					try {
						this.color = Cat.Type.valueOf(strColor.toUpperCase());
					} catch (Error | Exception ex) {
						this.color = Cat.Type.WHITE;
						MythicLogger.error("Invalid color '" + this.strColor +"' configured for Cat");
					}
				}
				
				Cat.Type color = (Cat.Type) this.color;
				Cat target = (Cat)entity;
				target.setCatType(color);
			}
		}
		
		// Entities that match no branch are returned as they were, with no error.
		return entity;
	}

}
