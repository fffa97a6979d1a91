package io.lumine.mythic.bukkit.entities.properties;

import io.lumine.mythic.api.config.MythicConfig;

import lombok.Getter;

import org.bukkit.entity.Ageable;
import org.bukkit.entity.Entity;

/**
 * Age options for ageable mobs. Options.Age sets the age in ticks (negative is a baby, 0 or more
 * an adult) and is left alone when unset; Options.AgeLock stops the mob from growing up.
 */
@Getter
public class AgeableProperty implements EntityPropertySet {

	private Integer age = null;
	private boolean ageLock = false;

	public AgeableProperty(MythicConfig mc) {
		// The isSet check keeps age null when the option is unset, so the spawn age is untouched
		// and the 0 default is never used.
		if (mc.isSet("Options.Age")) {
			this.age = mc.getInteger("Options.Age", 0);
		}
		this.ageLock = mc.getBoolean("Options.AgeLock", false);
	}

	@Override
	public Entity applyProperties(Entity entity) {
		// Entities that cannot age are returned unchanged.
		if (!(entity instanceof Ageable)) {
			return entity;
		}
		Ageable ageable = (Ageable) entity;
		if (this.age != null) {
			ageable.setAge(this.age);
		}
		// When AgeLock is false, setAgeLock is not called, so an existing lock stays in place.
		if (this.ageLock) {
			ageable.setAgeLock(true);
		}
		return ageable;
	}

}
