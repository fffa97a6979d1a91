/*
 * Adds an item data part that swaps the shop's display item for a freshly generated MythicMobs
 * item named inside the brackets. A name that is not found, or a lookup that throws, leaves the
 * incoming item unchanged. read records only the material type, and similarity relies on Bukkit's
 * ItemStack.isSimilar.
 */
package io.lumine.mythic.bossshop.parts;

import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.items.MythicItem;

import java.util.List;
import java.util.Optional;

import org.black_ixx.bossshop.core.BSBuy;
import org.black_ixx.bossshop.managers.item.ItemDataPart;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class MythicItemPart extends ItemDataPart
{
	@Override
	public String[] createNames()
	{
		return new String[] { "mythicitem", "mi" };
	}
	
	public int getPriority() {
		return PRIORITY_MOST_EARLY;
	}

	@Override
	public boolean isSimilar(ItemStack base_item, ItemStack player_item, BSBuy shop, Player p) {
		MythicLogger.log("A");
		return base_item.isSimilar(player_item);
	}
	
	@Override
	public List<String> read(ItemStack item, List<String> variables) {
		variables.add("type:" + item.getType().name());
		return variables;
	}

	@Override
	public boolean removeSpaces() {
		return false;
	}

	@Override
	public ItemStack transform(ItemStack item, String used_statement, String inside_brackets_statement) {
		
		MythicLogger.log("B");
		
		try {
			String itemName = inside_brackets_statement;
			Optional<MythicItem> mi = io.lumine.mythic.bukkit.MythicBukkit.inst().getItemManager().getItem(itemName);
			
			if (mi.isPresent()) {
				MythicLogger.log("BB");
				// The generated stack has amount 1 and replaces the item entirely, so nothing set
				// on the incoming item carries over.
				item = BukkitAdapter.adapt(mi.get().generateItemStack(1));
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return item;
	}

}
