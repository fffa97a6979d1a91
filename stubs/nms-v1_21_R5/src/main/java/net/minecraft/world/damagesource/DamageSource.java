// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.phys.Vec3D;

public class DamageSource {
    /**
     * Arguments are dropped here; the server class stores them for its getters.
     */
    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
    }

    public DamageSource(Holder<DamageType> type, Vec3D position) {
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

    public boolean a(ResourceKey<DamageType> key) {
        return false;
    }

    public IChatBaseComponent a(EntityLiving entity) {
        return null;
    }
}
