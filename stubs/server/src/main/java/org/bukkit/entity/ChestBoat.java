// Stand-in for the server API (org.bukkit.entity.ChestBoat): a boat with a chest.
package org.bukkit.entity;

import org.bukkit.inventory.InventoryHolder;

public interface ChestBoat extends Boat, InventoryHolder {
}
