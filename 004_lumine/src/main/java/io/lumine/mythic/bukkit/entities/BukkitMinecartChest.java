/*
 * Configures chest minecarts so that, when the config names a ChestContents drop table, a new
 * cart's chest is filled from it. instantiate stores the table name, applyOptions casts the entity
 * and calls fillChest, and fillChest rolls the table, keeps only vanilla item drops and scatters
 * them into random empty slots.
 */
package io.lumine.mythic.bukkit.entities;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.api.drops.IDrop;
import io.lumine.mythic.api.mobs.GenericCaster;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.core.drops.DropMetadataImpl;
import io.lumine.mythic.core.drops.droppables.CustomDrop;
import io.lumine.mythic.core.drops.droppables.VanillaItemDrop;

import java.util.Collection;

import lombok.Getter;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.minecart.StorageMinecart;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class BukkitMinecartChest extends BukkitEntityType {

	@Getter private String dropTable;
	
	@Override
	public EntityType getBukkitType() {
		return EntityType.CHEST_MINECART;
	}
	
	@Override
	public int getHeight() {
		return 1;
	}

	@Override
	public void instantiate(MythicConfig mc) {
		// Null when the key is absent, which makes applyOptions leave the chest as it spawned.
		dropTable = mc.getString("Options.ChestContents");
	}
	
	@Override
	public Entity applyOptions(Entity entity) {
		StorageMinecart minecart = (StorageMinecart) entity;
		
		if (dropTable != null) {
			fillChest(minecart, minecart.getInventory());
		}
		
		return minecart;
	}
	
	private void fillChest(Entity cart, Inventory inventory) {
		AbstractEntity acart = BukkitAdapter.adapt(cart);
		DropMetadata meta = new DropMetadataImpl(new GenericCaster(acart),acart);
		Collection<ItemStack> items = Lists.newArrayList();
		// A name with no registered table ends the fill here, so the chest keeps its spawned
		// contents.
		if (MythicBukkit.inst().getDropManager().getDropTable(dropTable).isEmpty()) return;
		
		MythicBukkit.inst()
			.getDropManager()
			.getDropTable(dropTable)
			.get()
			.generate(meta)
			.getLootTable().forEach((type) ->{
				double amount = type.getAmount();
				IDrop drop;
				// A custom drop is unwrapped to its inner drop; when it has none, the lambda's
				// return skips only that entry, not the rest of the loot.
				if (type instanceof CustomDrop) {
					if (((CustomDrop) type).getDrop().isEmpty()) return;
					drop = ((CustomDrop) type).getDrop().get();
				}
				else drop = (IDrop) type;
				// Only vanilla item drops become chest items; all other drop kinds are ignored.
				if (drop instanceof VanillaItemDrop) {
					items.add(BukkitAdapter.adapt(((VanillaItemDrop) drop).getDrop(meta, amount)));
				}
			});;
			
		
		for (ItemStack itemStack : items) {
			// stop once the chest has no free slot left
			if (inventory.firstEmpty() == -1) break;
			// firstEmpty having found a free slot means the retry loop can end; in a 27-slot chest
			// the random index runs 0 to 26 and repeats until it lands on a null slot. Items left
			// over once the chest is full are discarded.
			int slot = -1;
        	do {
        		slot = (int) (Math.random() * inventory.getSize());
            } while (inventory.getItem(slot) != null);
			inventory.setItem(slot, itemStack);
		}
	}
}
