// Stand-in of the server's internals (v26_3).
package org.bukkit.craftbukkit.entity;

import net.minecraft.world.entity.Entity;

public abstract class CraftEntity implements org.bukkit.entity.Entity {
    /**
     * Always null in this stub; the server returns the wrapped entity.
     */
    public Entity getHandle() { return null; }
}
