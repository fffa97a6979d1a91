// Stand-in of the server's internals (v1_21_R6).
package org.bukkit.craftbukkit.v1_21_R6.entity;

import org.bukkit.entity.Entity;

public abstract class CraftEntity implements Entity {
    public net.minecraft.world.entity.Entity getHandle() {
        // Always null in this stub; CraftBukkit returns the wrapped server entity.
        return null;
    }
}
