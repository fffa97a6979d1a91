// Stand-in for the server API (org.bukkit.entity.AbstractHorse): a horse-like animal that can be tamed, ridden and carries an inventory.
package org.bukkit.entity;

import org.bukkit.inventory.AbstractHorseInventory;
import org.bukkit.inventory.InventoryHolder;

public interface AbstractHorse extends Vehicle, InventoryHolder, Tameable {

    @Override
    AbstractHorseInventory getInventory();

    int getDomestication();

    void setDomestication(int level);

    int getMaxDomestication();

    void setMaxDomestication(int level);

    double getJumpStrength();

    void setJumpStrength(double strength);
}
