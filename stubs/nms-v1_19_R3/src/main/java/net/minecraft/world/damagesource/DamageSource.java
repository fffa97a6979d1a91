// Stand-in of the server's internals (v1_19_R3).
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.phys.Vec3D;

/**
 * Stores nothing it is given, so every accessor, including the type from k(), returns null.
 */
public class DamageSource {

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

    public Vec3D h() {
        return null;
    }

    public Holder<DamageType> k() {
        return null;
    }

    public IChatBaseComponent a(EntityLiving entity) {
        return null;
    }
}
