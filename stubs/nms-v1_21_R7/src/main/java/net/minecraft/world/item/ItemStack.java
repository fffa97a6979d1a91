// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.world.item;

public class ItemStack {
    public boolean f() {
        return false;
    }
    public org.bukkit.inventory.ItemStack asBukkitCopy() {
        return null;
    }
}
