// Stand-in of the server's internals (v1_19_R2).
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;

public final class ItemStack {
    public boolean t() {
        return false;
    }

    public CompoundTag u() {
        return null;
    }

    public void c(CompoundTag tag) {
    }
}
