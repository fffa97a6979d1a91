// Stand-in of the server's internals (v1_20_R2).
package org.bukkit.craftbukkit.v1_20_R2.inventory;

import net.minecraft.world.item.ItemStack;

/**
 * Both copies return null here, unlike CraftBukkit.
 */
public class CraftItemStack {

    public static ItemStack asNMSCopy(org.bukkit.inventory.ItemStack item) {
        return null;
    }

    public static org.bukkit.inventory.ItemStack asBukkitCopy(ItemStack item) {
        return null;
    }
}
