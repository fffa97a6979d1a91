// Stand-in for the server API (org.bukkit.inventory.Inventory): a fixed number of item slots.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public interface Inventory extends Iterable<ItemStack> {

    int getSize();

    int getMaxStackSize();

    void setMaxStackSize(int size);

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    HashMap<Integer, ItemStack> addItem(ItemStack... items) throws IllegalArgumentException;

    HashMap<Integer, ItemStack> removeItem(ItemStack... items) throws IllegalArgumentException;

    ItemStack[] getContents();

    void setContents(ItemStack[] items) throws IllegalArgumentException;

    ItemStack[] getStorageContents();

    void setStorageContents(ItemStack[] items) throws IllegalArgumentException;

    boolean contains(Material material) throws IllegalArgumentException;

    boolean contains(ItemStack item);

    boolean contains(Material material, int amount) throws IllegalArgumentException;

    boolean contains(ItemStack item, int amount);

    boolean containsAtLeast(ItemStack item, int amount);

    HashMap<Integer, ? extends ItemStack> all(Material material) throws IllegalArgumentException;

    HashMap<Integer, ? extends ItemStack> all(ItemStack item);

    int first(Material material) throws IllegalArgumentException;

    int first(ItemStack item);

    int firstEmpty();

    boolean isEmpty();

    void remove(Material material) throws IllegalArgumentException;

    void remove(ItemStack item);

    void clear(int index);

    void clear();

    int close();

    List<HumanEntity> getViewers();

    InventoryType getType();

    InventoryHolder getHolder();

    InventoryHolder getHolder(boolean useSnapshot);

    @Override
    ListIterator<ItemStack> iterator();

    ListIterator<ItemStack> iterator(int index);

    Location getLocation();
}
