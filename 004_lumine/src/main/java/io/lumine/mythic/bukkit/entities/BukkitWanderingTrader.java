/*
 * Configures wandering traders with a height of 2. instantiate builds age and trade properties
 * from the mob config, and applyOptions applies both to each spawned entity.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.entities.properties.AgeableProperty;
import io.lumine.mythic.bukkit.entities.properties.MerchantProperty;

import lombok.Getter;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.WanderingTrader;

@SuppressWarnings("deprecation")
@Getter
public class BukkitWanderingTrader extends BukkitEntityType {

	private AgeableProperty ageableProperty;
	private MerchantProperty merchantProperty;

	@Override
	public EntityType getBukkitType() {
		return EntityType.WANDERING_TRADER;
	}

	@Override
	public int getHeight() {
		return 2;
	}

	@Override
	public void instantiate(MythicConfig mc) {
		this.ageableProperty = new AgeableProperty(mc);
		this.merchantProperty = new MerchantProperty(mc);
	}

	@Override
	public Entity applyOptions(Entity entity) {
		// The cast throws ClassCastException for a non-WanderingTrader entity before any property
		// is applied.
		WanderingTrader e = (WanderingTrader) entity;
		// Age settings are applied before trades, and both act on the same entity instance.
		this.ageableProperty.applyProperties(entity);
		this.merchantProperty.applyProperties(entity);
		return e;
	}
}
