// Stand-in of the server's internals (v1_18_R2).
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;

public final class ItemStack {
    public CompoundTag t() {
        return null;
    }

    public void c(CompoundTag tag) {
    }
}
