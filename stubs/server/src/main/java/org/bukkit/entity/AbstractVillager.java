// Stand-in for the server API (org.bukkit.entity.AbstractVillager): a villager or wandering trader.
package org.bukkit.entity;

import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Merchant;

public interface AbstractVillager extends Ageable, InventoryHolder, Merchant {
}
