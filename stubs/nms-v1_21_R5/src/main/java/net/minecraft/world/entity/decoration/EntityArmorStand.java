// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.level.World;

public class EntityArmorStand extends EntityLiving {
    public EntityArmorStand(World level, double x, double y, double z) {
    }
}
