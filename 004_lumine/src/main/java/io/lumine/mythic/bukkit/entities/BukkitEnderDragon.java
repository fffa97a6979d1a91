/*
 * Spawns ender dragons through the shared spawnEntity helper and then puts each new dragon into
 * the circling phase. A dragon-head item is exposed as its head.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.api.mobs.entities.SpawnReason;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.utils.items.ItemFactory;

import java.util.function.Consumer;

import lombok.Getter;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;

public class BukkitEnderDragon extends BukkitEntityType {
	@Getter private EntityType bukkitType = EntityType.ENDER_DRAGON;

	private static final int HEIGHT = 6;

	@Getter private final String headString = "";
	@Getter private final ItemStack head = ItemFactory.of(Material.DRAGON_HEAD).build();

	@Override
	public Entity spawn(Location location, SpawnReason reason, Consumer<Entity> prespawnFunc) {
		// The cast holds because spawnEntity is asked for ENDER_DRAGON; the prespawn callback is
		// passed straight through to that helper.
		EnderDragon dragon = (EnderDragon) spawnEntity(location, EntityType.ENDER_DRAGON, reason, prespawnFunc);
		// The phase is set only after the entity exists, so the dragon starts out circling.
		dragon.setPhase(EnderDragon.Phase.CIRCLING);
		return dragon;
	}

	public BukkitEnderDragon() {
	}

	@Override
	public Entity applyOptions(Entity entity) {
		EnderDragon dragon = (EnderDragon) entity;
		return entity;
	}
}
