// Stand-in of the server's internals (v1_21_R4).
package net.minecraft.world.item;

public class ItemStack {
}
