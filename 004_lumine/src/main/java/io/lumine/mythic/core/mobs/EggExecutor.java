/*
 * Builds spawn-egg items for mythic mobs and reads them back. giveMythicEgg takes the mob's egg
 * from createMythicEgg, sets the stack size and adds it to the player's inventory.
 * getMythicMobFromEgg maps an item back to its mob through the "MYTHIC_EGG" NBT string, or in the
 * deprecated form through a display name. load and unload do nothing.
 */
package io.lumine.mythic.core.mobs;

import io.lumine.mythic.api.mobs.EggManager;
import io.lumine.mythic.api.mobs.MobManager;
import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.adapters.BukkitItemStack;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.core.utils.jnbt.CompoundTag;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class EggExecutor extends ReloadableModule<MythicBukkit> implements EggManager  {
	
	public EggExecutor(MythicBukkit plugin, MobManager mobManager) {
		super(plugin);
	}

	@Override
	public void load(MythicBukkit mythicBukkit) {
		
	}

	@Override
	public void unload() {
		
	}

	public boolean giveMythicEgg(MythicMob type, Player player, int amount) {
				
		//Create the Item
		BukkitItemStack egg = createMythicEgg(type); 
		ItemStack bukkitEgg = egg.amount(amount).getItemStack();
		
		// The map of items that did not fit, returned by addItem, is not read, and the result is
		// true in every case.
		player.getInventory().addItem(bukkitEgg);
		return true;
	}

	@Override
	public BukkitItemStack createMythicEgg(MythicMob type) {
		
		// The cast throws ClassCastException if getEgg returns anything other than a
		// BukkitItemStack.
		return (BukkitItemStack) type.getEgg();
	}

	@Override
	public MythicMob getMythicMobFromEgg(ItemStack eggItem) {
		
		CompoundTag eggTag = MythicBukkit.inst().getVolatileCodeHandler().getItemHandler().getNBTData(eggItem);
		if (eggTag.containsKey("MYTHIC_EGG")) {
			
			String mmType = eggTag.getString("MYTHIC_EGG");
			// An egg tagged with a type name that no longer exists yields null.
			return MythicBukkit.inst().getMobManager().getMythicMob(mmType).orElse(null);
		}
		
		return null;
	}

	@Override
	@Deprecated
	public MythicMob getMythicMobFromEgg(String eggName) {
		
		for (MythicMob MM : MythicBukkit.inst().getMobManager().getMobTypes()) {
		
			// The name must start with dark-gray and italic color codes followed by the internal
			// name. The first mob that matches is returned.
			String search = ChatColor.DARK_GRAY + "" + ChatColor.ITALIC + MM.getInternalName();
			if (search.equals(eggName)) {
				return MM;
			}
		}
		
		return null;
	}

}
