/*
 * Copies another damage source's type, and either its entities or its origin position, and lets
 * callers override selected damage-type tags for this instance alone. Each setter stores a true or
 * false answer for one tag in a concurrent map. The tag check a(TagKey) returns that stored answer
 * when one exists and otherwise asks the copied type. The death message is taken from the wrapped
 * source.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1;

import com.google.common.collect.Maps;

import java.util.Map;

import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.phys.Vec3D;

public class VolatileDamageSource extends DamageSource {

    private final DamageSource baseSource;

    /**
     * A tag missing from this map means the copied type decides the answer.
     */
    private final Map<TagKey<DamageType>, Boolean> damageAttributes = Maps.newConcurrentMap();

    public static VolatileDamageSource of(DamageSource source) {
        // source.c() = direct entity, source.d() = causing entity
        // source.h() = position the damage came from
        if (source.c() != null) {
            return new VolatileDamageSource(source, source.c(), source.d());
        } else {
            return new VolatileDamageSource(source, source.h());
        }
    }

    protected VolatileDamageSource(DamageSource source, Entity directEntity, Entity causingEntity) {
        super(source.k(), directEntity, causingEntity);
        this.baseSource = source;
    }

    protected VolatileDamageSource(DamageSource source, Vec3D damageSourcePosition) {
        super(source.k(), damageSourcePosition);
        this.baseSource = source;
    }

    /**
     * Each setter overwrites any earlier value for its tag, and none of them can clear a tag back
     * to the copied type's answer.
     */
    public void ignoreArmor(boolean bool) {
        this.damageAttributes.put(DamageTypeTags.b, bool);
    }


    public void ignoreEnchantments(boolean bool) {
        this.damageAttributes.put(DamageTypeTags.h, bool);
    }

    public void ignoreInvulnerability(boolean bool) {
        this.damageAttributes.put(DamageTypeTags.d, bool);
    }

    public void noAnger(boolean bool) {
        this.damageAttributes.put(DamageTypeTags.q , bool);
    }

    public void damagesHelmet(boolean bool) {
        this.damageAttributes.put(DamageTypeTags.a, bool);
    }

    // Use the locally set attribute if present, otherwise return base
    public boolean a(TagKey<DamageType> tagkey) {
        if(this.damageAttributes.containsKey(tagkey)) {
            // For example, after ignoreArmor(false), a query for that tag returns false even if
            // the copied type carries it.
            return damageAttributes.get(tagkey);
        }
        return this.k().a(tagkey);
    }

    public boolean a(ResourceKey<DamageType> resourcekey) {
        return this.k().a(resourcekey);
    }

    @Override
    public IChatBaseComponent a(EntityLiving entity) {
        if(this.baseSource != null) {
            return this.baseSource.a(entity);
        }
        return null;
    }
}
