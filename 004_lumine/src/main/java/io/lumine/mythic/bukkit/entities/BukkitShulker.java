/*
 * Adapts the Bukkit shulker, whose configurable option is its dye color. instantiate parses
 * Options.Color into a DyeColor, and applyOptions sets that color on each spawned shulker. Its
 * head item is a shulker box.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.utils.items.ItemFactory;
import io.lumine.mythic.core.logging.MythicLogger;

import lombok.Getter;

import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Shulker;
import org.bukkit.inventory.ItemStack;

public class BukkitShulker extends BukkitEntityType {

	@Getter
	private final String headString = "";

	@Getter
	private final ItemStack head = ItemFactory.of(Material.SHULKER_BOX).build();

	@Getter
	private DyeColor color;

	@Override
	public EntityType getBukkitType() {
		return EntityType.SHULKER;
	}

	@Override
	public int getHeight() {
		return 2;
	}
	
	@Override
	public void instantiate(MythicConfig mc) {
	    try {
            // DyeColor.valueOf needs an exact constant name, such as the default PURPLE. Any other
            // spelling throws, the error is logged, and color keeps the value it had before.
            this.color = DyeColor.valueOf(mc.getString("Options.Color", "PURPLE"));
        } catch (Exception ex) {
            MythicLogger.errorGenericConfig("Invalid dye color specified");
        }
	}

	@Override
	public Entity applyOptions(Entity entity) {
		var shulker = (Shulker) entity;
		shulker.setColor(this.color);
		return entity;
	}

}
