// Stand-in of the server's internals (v1_21_R1).
package org.bukkit.craftbukkit.v1_21_R1.entity;

import net.minecraft.world.entity.Entity;

public class CraftEntity {
    /**
     * Always null here; CraftBukkit returns the wrapped server entity.
     */
    public Entity getHandle() { return null; }
}
