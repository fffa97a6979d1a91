// Stand-in of the server's internals (v1_20_R2).
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.navigation.PathNavigation;

public abstract class Mob extends LivingEntity {

    public LivingEntity q() {
        return null;
    }

    public LookControl G() {
        return null;
    }

    public PathNavigation L() {
        return null;
    }

    public boolean aX() {
        return false;
    }

    /**
     * This and isInLiquid return false here whatever the mob's state.
     */
    public boolean attackable() {
        return false;
    }

    public boolean isInLiquid() {
        return false;
    }
}
