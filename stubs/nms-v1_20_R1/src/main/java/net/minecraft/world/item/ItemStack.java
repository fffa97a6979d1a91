// Stand-in of the server's internals (v1_20_R1).
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;

public class ItemStack {
    public boolean u() { return false; }

    public CompoundTag v() { return null; }

    public void c(CompoundTag tag) {
    }
}
