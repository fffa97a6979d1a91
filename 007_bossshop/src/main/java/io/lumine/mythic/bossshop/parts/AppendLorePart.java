/*
 * Adds an item data part that appends configured text to an item's lore. transform copies any
 * existing lore and colour-translates the bracketed text. It splits that text on "#" into separate
 * lines placed after the old ones, then writes the list back through the item meta.
 */
package io.lumine.mythic.bossshop.parts;

import io.lumine.mythic.bukkit.utils.chat.ColorString;

import java.util.ArrayList;
import java.util.List;

import org.black_ixx.bossshop.core.BSBuy;
import org.black_ixx.bossshop.managers.item.ItemDataPart;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class AppendLorePart extends ItemDataPart
{
	@Override
	public String[] createNames()
	{
		return new String[] { "appendlore" };
	}
	
	public int getPriority() {
		return PRIORITY_MOST_EARLY;
	}

	@Override
	public boolean isSimilar(ItemStack base_item, ItemStack player_item, BSBuy shop, Player p) {
		return base_item.isSimilar(player_item);
	}
	
	@Override
	public List<String> read(ItemStack item, List<String> variables) {
		variables.add("prependlore:" + item.getType().name());
		return variables;
	}

	@Override
	public boolean removeSpaces() {
		return false;
	}

	@Override
	public ItemStack transform(ItemStack item, String used_statement, String inside_brackets_statement) {
		
		try {
			//inside_brackets_statement = text
			List<String> newLore = new ArrayList<String>();
			if (item.hasItemMeta() && item.getItemMeta().getLore() != null) {
				newLore.addAll(item.getItemMeta().getLore());
			}
			inside_brackets_statement = ColorString.get(inside_brackets_statement);
			// Each "#" starts a new line, so "&aOne#Two" yields two lines; String.split drops
			// trailing empty pieces but keeps inner ones, so "a##b" gives an empty middle line.
			String[] split = inside_brackets_statement.split("#");
			for (String s : split) {
				newLore.add(s);
			}
			
			ItemMeta im = item.getItemMeta();
			im.setLore(newLore);
			item.setItemMeta(im);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return item;
	}

}
