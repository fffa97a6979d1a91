// Stand-in of the server's internals (v26_2).
package org.bukkit.craftbukkit.inventory;

import net.minecraft.world.item.ItemStack;

public class CraftItemStack {
    public static ItemStack asNMSCopy(org.bukkit.inventory.ItemStack original) { return null; }
}
