// Stand-in of the server's internals (v26_3).
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    /**
     * The position is dropped here; the server places the stand there.
     */
    public ArmorStand(Level level, double x, double y, double z) { }
}
