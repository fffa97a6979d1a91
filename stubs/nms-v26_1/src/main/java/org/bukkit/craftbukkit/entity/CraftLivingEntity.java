// Stand-in of the server's internals (v26_1).
package org.bukkit.craftbukkit.entity;

import net.minecraft.world.entity.LivingEntity;

public abstract class CraftLivingEntity extends CraftEntity implements org.bukkit.entity.LivingEntity {
    public LivingEntity getHandle() { return null; }
}
