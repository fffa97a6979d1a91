// Stand-in of the server's internals (v1_20_R4).
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.control.LookControl;

public abstract class Mob extends LivingEntity {
    public LivingEntity p() {
        return null;
    }

    public LookControl G() {
        return null;
    }

    public boolean gg() {
        return false;
    }
}
