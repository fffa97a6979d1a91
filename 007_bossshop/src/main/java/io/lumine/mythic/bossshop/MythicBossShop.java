/*
 * Hooks MythicMobs item support into BossShop as an add-on. Enabling it registers the add-on as
 * its own event listener. When BossShop then fires its type-registration event, onRegister adds
 * one reward type and three item data parts. The logger field is set during enableAddon, so the
 * reload and disable callbacks rely on that having run first.
 */
package io.lumine.mythic.bossshop;

import io.lumine.mythic.bossshop.parts.AppendLorePart;
import io.lumine.mythic.bossshop.parts.MythicItemPart;
import io.lumine.mythic.bossshop.parts.PrependLorePart;

import java.util.logging.Logger;

import org.black_ixx.bossshop.api.BossShopAddon;
import org.black_ixx.bossshop.events.BSRegisterTypesEvent;
import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class MythicBossShop extends BossShopAddon implements Listener {
	
	private Logger log;
	
	@Override
	public void bossShopFinishedLoading() {
	}
 
	@Override
	public void bossShopReloaded(CommandSender scs) {
		log.info("MythicMobs BossShop Add-on Reloaded");
	}
 
	@Override
	public void disableAddon() {
		log.info("MythicMobs BossShop Add-on Disabled");
	}
 
	@Override
	public void enableAddon() {
		// Without this registration onRegister never receives BSRegisterTypesEvent, and none of
		// the types below get created.
		Bukkit.getPluginManager().registerEvents(this, this);
		log = this.getLogger();
		log.info("MythicMobs BossShop Add-on Hooked into BossShop!");
	}
 
	@Override
	public String getAddonName() {
		return "MythicMobsItemsAddon";
	}
 
	@Override
	public String getRequiredBossShopVersion() {
		return "1.1.7";
	}
	
	//Plugin Specific
	@EventHandler
	public void onRegister(BSRegisterTypesEvent event) {
		new MythicShopItem().register();
		new MythicItemPart().register();
		new AppendLorePart().register();
		new PrependLorePart().register();
	}
	
}
