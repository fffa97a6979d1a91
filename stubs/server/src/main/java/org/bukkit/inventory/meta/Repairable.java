// Stand-in for the server API (org.bukkit.inventory.meta.Repairable): the anvil repair cost of an item.
package org.bukkit.inventory.meta;

public interface Repairable extends ItemMeta {

    boolean hasRepairCost();

    int getRepairCost();

    void setRepairCost(int cost);

    @Override
    Repairable clone();
}
