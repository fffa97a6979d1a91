// Stand-in for the server API (org.bukkit.entity.HumanEntity): a player-like entity with an inventory
// and an open inventory view.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends LivingEntity, AnimalTamer, InventoryHolder {

    @Override
    String getName();

    @Override
    PlayerInventory getInventory();

    Inventory getEnderChest();

    InventoryView getOpenInventory();

    InventoryView openInventory(Inventory inventory);

    InventoryView openMerchant(Villager trader, boolean force);

    InventoryView openMerchant(Merchant merchant, boolean force);

    void openInventory(InventoryView inventory);

    void closeInventory();

    ItemStack getItemInHand();

    void setItemInHand(ItemStack item);

    ItemStack getItemOnCursor();

    void setItemOnCursor(ItemStack item);

    GameMode getGameMode();

    void setGameMode(GameMode mode);

    boolean isBlocking();

    boolean isHandRaised();

    boolean isSleeping();

    boolean hasCooldown(Material material);

    int getCooldown(Material material);

    void setCooldown(Material material, int ticks);

    int getExpToLevel();
}
