/*
 * Configures zombies with a height of 2. instantiate reads a reinforcement chance and a conversion
 * flag from the mob config. applyOptions forces each spawned zombie to be an adult and applies
 * those two settings only when they were configured.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.volatilecode.VolatileAttribute;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.utils.items.ItemFactory;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Zombie;
import org.bukkit.inventory.ItemStack;

@Getter
public class BukkitZombie extends BukkitEntityType {

	private final String headString = "";

	private final ItemStack head = ItemFactory.of(Material.ZOMBIE_HEAD).build();

	/**
	 * A value of -1 marks the chance as unset, so applyOptions leaves the entity's reinforcement
	 * attribute untouched.
	 */
	private double reinforcementChance = -1;
	private boolean preventConversion = false;

	@Override
	public EntityType getBukkitType() {
		return EntityType.ZOMBIE;
	}

	@Override
	public int getHeight() {
		return 2;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void instantiate(MythicConfig mc) {
		this.reinforcementChance = mc.getDouble("Options.ReinforcementsChance", -1);
		this.preventConversion = mc.getBoolean("Options.PreventConversion", false);
	}

	@SuppressWarnings("deprecation")
	@Override
	public Entity applyOptions(Entity entity) {
		Zombie e = (Zombie) entity;
		e.setBaby(false);
		// Any value of 0 or more replaces the base value of the spawn-reinforcements attribute,
		// for example 0.25 sets it to 0.25.
		if (this.reinforcementChance >= 0)
			e.getAttribute(VolatileAttribute.SPAWN_REINFORCEMENTS).setBaseValue(reinforcementChance);
		// Setting the conversion time to Integer.MAX_VALUE ticks pushes conversion out as far as
		// an int allows.
		if (this.preventConversion)
			e.setConversionTime(Integer.MAX_VALUE);
		return e;
	}
}
