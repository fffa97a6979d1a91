// Stand-in for the server API (org.bukkit.entity.Item): an item lying in the world.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.inventory.ItemStack;

public interface Item extends Entity {

    ItemStack getItemStack();

    void setItemStack(ItemStack stack);

    int getPickupDelay();

    void setPickupDelay(int delay);

    void setOwner(UUID owner);

    UUID getOwner();

    void setThrower(UUID uuid);

    UUID getThrower();

    boolean isUnlimitedLifetime();

    void setUnlimitedLifetime(boolean unlimited);

    boolean canMobPickup();

    void setCanMobPickup(boolean canMobPickup);

    boolean canPlayerPickup();

    void setCanPlayerPickup(boolean canPlayerPickup);
}
