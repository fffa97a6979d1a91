// Stand-in for the server API (org.bukkit.entity.minecart.StorageMinecart): a minecart with a chest.
package org.bukkit.entity.minecart;

import org.bukkit.entity.Minecart;
import org.bukkit.inventory.InventoryHolder;

public interface StorageMinecart extends Minecart, InventoryHolder {
}
