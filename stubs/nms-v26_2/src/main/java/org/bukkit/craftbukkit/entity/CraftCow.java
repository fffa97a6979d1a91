// Stand-in of the server's internals (v26_2).
package org.bukkit.craftbukkit.entity;

import net.minecraft.world.entity.animal.cow.Cow;

public abstract class CraftCow extends CraftLivingEntity implements org.bukkit.entity.Cow {
    public Cow getHandle() { return null; }
}
