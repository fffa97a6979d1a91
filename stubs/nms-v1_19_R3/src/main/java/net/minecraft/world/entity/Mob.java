// Stand-in of the server's internals (v1_19_R3).
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.navigation.PathNavigation;

/**
 * Accessors give null or false, ignoring any real mob state.
 */
public abstract class Mob extends LivingEntity {

    public LivingEntity P_() {
        return null;
    }

    public LookControl C() {
        return null;
    }

    public PathNavigation G() {
        return null;
    }

    public boolean aT() {
        return false;
    }

    public boolean bg() {
        return false;
    }

    public boolean fK() {
        return false;
    }
}
