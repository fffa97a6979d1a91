/*
 * Defines a BossShop reward that gives the buyer one MythicMobs item looked up by name.
 * createObject trims the configured reward down to that name. The name then reaches
 * getDisplayReward and giveReward as the reward object and is resolved through the MythicMobs item
 * manager each time. A failed lookup shows a red placeholder or logs an error instead of giving
 * anything.
 */
package io.lumine.mythic.bossshop;

import io.lumine.mythic.bukkit.utils.chat.ColorString;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.items.MythicItem;

import java.util.Optional;

import org.black_ixx.bossshop.core.BSBuy;
import org.black_ixx.bossshop.core.rewards.BSRewardType;
import org.black_ixx.bossshop.managers.ClassManager;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

public class MythicShopItem extends BSRewardType
{
	
	@Override
	public String[] createNames()
	{
		return new String[] { "mythicitem", "mythicmobsitem" };
	}
	
	
	@Override
	public boolean canBuy(Player p, BSBuy shop, boolean page_load, Object reward, ClickType click)
	{
		// firstEmpty returns -1 when every slot is occupied, so a purchase needs at least one free
		// slot to hold the single item.
		if(p.getInventory().firstEmpty() != -1 ) {
			// There is some free slot
			return true;
		}
		
		return false;
	}
	
	@Override
	public Object createObject(Object reward, boolean page_load)
	{
		// Keeps the segment after the first colon and drops its last character, so "x:Blade}"
		// gives "Blade"; input with no colon throws here.
		String[] split = reward.toString().split(":");
		return split[1].substring(0, split[1].length()-1);
	}
	
	@Override
	public void enableType() {}
	
	@Override
	public String getDisplayReward(Player p, BSBuy shop, Object reward, ClickType click)
	{
		String itemName = reward.toString();
		Optional<MythicItem> mi = io.lumine.mythic.bukkit.MythicBukkit.inst().getItemManager().getItem(itemName);
		
		if (mi.isPresent()) {
			return mi.get().getDisplayName();
		}

		return ColorString.get("&cItem Not Found: " + itemName);
		
	}
	
	@Override
	public void giveReward(Player p, BSBuy shop, Object buy, ClickType click)
	{
		String itemName = buy.toString();
		Optional<MythicItem> mi = io.lumine.mythic.bukkit.MythicBukkit.inst().getItemManager().getItem(itemName);
		
		if (mi.isPresent()) {
			p.getInventory().addItem(new ItemStack[] { BukkitAdapter.adapt(mi.get().generateItemStack(1)) });
			return;
		}
		
		MythicLogger.error("&cBossShopPro Add-on Error: Item Not Found: " + itemName);
		
	}
	
	@Override
	public boolean mightNeedShopUpdate()
	{
		return true;
	}
	
	@Override
	public boolean validityCheck(String shop, Object reward)
	{
		// Only null is rejected; whether the name matches a real item is checked later, at display
		// and give time.
		if (reward != null)
		{
			return true;
		}
		
		ClassManager.manager.getBugFinder().severe("Was not able to create ShopItem " + shop + "! The reward must be a valid MythicMobs Item.");
		return false;
	}
	
	
}
