// Stand-in of the server's internals (v1_21_R7).
package org.bukkit.craftbukkit.v1_21_R7.inventory;

import org.bukkit.inventory.ItemStack;

public class CraftItemStack {
    /**
     * Always null here; CraftBukkit returns a server copy.
     */
    public static net.minecraft.world.item.ItemStack asNMSCopy(ItemStack arg0) {
        return null;
    }
}
