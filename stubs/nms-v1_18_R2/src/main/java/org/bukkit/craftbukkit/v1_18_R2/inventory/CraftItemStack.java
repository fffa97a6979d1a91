// Stand-in of the server's internals (v1_18_R2).
package org.bukkit.craftbukkit.v1_18_R2.inventory;

public class CraftItemStack extends org.bukkit.inventory.ItemStack {
    net.minecraft.world.item.ItemStack handle;

    /**
     * Gives null in this stub; CraftBukkit returns a copy of the stack.
     */
    public static net.minecraft.world.item.ItemStack asNMSCopy(org.bukkit.inventory.ItemStack original) {
        return null;
    }

    public static org.bukkit.inventory.ItemStack asBukkitCopy(net.minecraft.world.item.ItemStack original) {
        return null;
    }
}
