// Stand-in of the server's internals (v1_20_R1).
package org.bukkit.craftbukkit.v1_20_R1.inventory;

import net.minecraft.world.item.ItemStack;

/**
 * Both copies return null here, unlike CraftBukkit's.
 */
public class CraftItemStack extends org.bukkit.inventory.ItemStack {
    public static ItemStack asNMSCopy(org.bukkit.inventory.ItemStack original) { return null; }

    public static org.bukkit.inventory.ItemStack asBukkitCopy(ItemStack original) { return null; }
}
