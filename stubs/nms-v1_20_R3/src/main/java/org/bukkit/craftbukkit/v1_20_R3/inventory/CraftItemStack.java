// Stand-in of the server's internals (v1_20_R3).
package org.bukkit.craftbukkit.v1_20_R3.inventory;

import net.minecraft.world.item.ItemStack;

public class CraftItemStack {
    /**
     * Always null here; the server returns a converted copy.
     */
    public static ItemStack asNMSCopy(org.bukkit.inventory.ItemStack original) {
        return null;
    }
}
