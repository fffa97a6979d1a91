/*
 * Abstract base that pairs a mob definition with its config; subclasses must implement apply,
 * while remove, setColor and setEnchanted do nothing unless overridden.
 */
package io.lumine.mythic.core.mobs.model;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.mobs.MythicMob;

import lombok.Data;

/**
 * Lombok generates getters, equals, hashCode and toString; both fields are final, so no setters
 * are generated.
 */
@Data
public abstract class MobModel {
	private final MythicMob baseMob;
	private final MythicConfig config;

	public MobModel(MythicMob baseMob, MythicConfig config) {
		this.baseMob = baseMob;
		this.config = config;
	}

	public abstract void apply(AbstractEntity entity);

	public void remove(AbstractEntity entity) {

	}

	public void setColor(String color) {

	}

	public void setEnchanted(boolean enchanted) {
	}
}
