// Stand-in of the server's internals (v1_20_R1).
package org.bukkit.craftbukkit.v1_20_R1.entity;

import net.minecraft.world.entity.Entity;

public abstract class CraftEntity implements org.bukkit.entity.Entity {
    /**
     * Null in this stub; CraftBukkit returns the wrapped entity.
     */
    public Entity getHandle() { return null; }
}
