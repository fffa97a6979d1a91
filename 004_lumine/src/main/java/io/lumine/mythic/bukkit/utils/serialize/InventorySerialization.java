package io.lumine.mythic.bukkit.utils.serialize;

import java.util.Base64;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * Turns item stacks into Base64 text and back, through the server's own item byte format. That
 * format takes no empty item, so an empty item is written as "AIR".
 */
public final class InventorySerialization {

	public static String encodeItemStackToString(ItemStack item) {
		// "AIR" never occurs in standard Base64 output of item bytes, so the marker is
		// unambiguous.
		return item.isEmpty() ? "AIR" : Base64.getEncoder().encodeToString(item.serializeAsBytes());
	}

	/**
	 * @throws IllegalArgumentException when the text is not valid Base64
	 */
	public static ItemStack decodeItemStack(String data) {
		// Only the exact text "AIR" is the marker. Null data throws a NullPointerException from
		// equals.
		return data.equals("AIR") ? new ItemStack(Material.AIR) : ItemStack.deserializeBytes(Base64.getDecoder().decode(data));
	}

	private InventorySerialization() {
	}
}
