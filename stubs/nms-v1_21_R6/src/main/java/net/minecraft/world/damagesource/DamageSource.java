// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.phys.Vec3D;

public class DamageSource {
    /**
     * Neither constructor keeps its damage type, entities or position, unlike the server's
     * DamageSource.
     */
    public DamageSource(Holder<DamageType> arg0, Entity arg1, Entity arg2) {
    }
    public DamageSource(Holder<DamageType> arg0, Vec3D arg1) {
    }
    public Entity c() {
        return null;
    }
    public Entity d() {
        return null;
    }
    public Vec3D i() {
        return null;
    }
    public Holder<DamageType> l() {
        return null;
    }
    public IChatBaseComponent a(EntityLiving arg0) {
        return null;
    }
}
