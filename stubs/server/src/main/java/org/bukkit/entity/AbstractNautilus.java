// Stand-in for the server API (org.bukkit.entity.AbstractNautilus): a nautilus or zombie nautilus, tameable and ridden with a saddle.
package org.bukkit.entity;

import org.bukkit.inventory.ArmoredSaddledMountInventory;
import org.bukkit.inventory.InventoryHolder;

public interface AbstractNautilus extends Tameable, InventoryHolder {

    @Override
    ArmoredSaddledMountInventory getInventory();
}
