/*
 * Wraps an existing DamageSource so its tag checks can be overridden per instance while other
 * behaviour comes from the wrapped source or l(). Instances come from of(), which picks one of two
 * super constructors. Setter methods record boolean overrides per tag in a shared map, and
 * a(TagKey) consults that map before falling back to l(). Overrides set after a query only affect
 * later queries.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7;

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
     * A missing key means no override; a concurrent map lets setters and tag checks run from
     * different threads.
     */
    private final Map<TagKey<DamageType>, Boolean> damageAttributes = Maps.newConcurrentMap();

    public static VolatileDamageSource of(DamageSource source) {
        // A non-null c() selects the entity constructor with c() and d(); otherwise the position
        // constructor gets i().
        if (source.c() != null)
            return new VolatileDamageSource(source, source.c(), source.d());
        return new VolatileDamageSource(source, source.i());
    }

    protected VolatileDamageSource(DamageSource source, Entity directEntity, Entity causingEntity) {
        super(source.l(), directEntity, causingEntity);
        baseSource = source;
    }

    protected VolatileDamageSource(DamageSource source, Vec3D damageSourcePosition) {
        super(source.l(), damageSourcePosition);
        baseSource = source;
    }

    /**
     * Storing false is also an override, so a tag the damage type carries can be switched off
     * here.
     */
    public void ignoreArmor(boolean bool) {
        damageAttributes.put(DamageTypeTags.b, bool);
    }

    public void ignoreEnchantments(boolean bool) {
        damageAttributes.put(DamageTypeTags.h, bool);
    }

    public void ignoreInvulnerability(boolean bool) {
        damageAttributes.put(DamageTypeTags.d, bool);
    }

    public void noAnger(boolean bool) {
        damageAttributes.put(DamageTypeTags.q, bool);
    }

    public void damagesHelmet(boolean bool) {
        damageAttributes.put(DamageTypeTags.a, bool);
    }

    public void ignoreShield(boolean bool) {
        damageAttributes.put(DamageTypeTags.c, bool);
    }

    public void ignoreCooldown(boolean bool) {
        damageAttributes.put(DamageTypeTags.e, bool);
    }

    public void noImpact(boolean bool) {
        damageAttributes.put(DamageTypeTags.r, bool);
    }

    public void ignoreEffects(boolean bool) {
        damageAttributes.put(DamageTypeTags.f, bool);
    }

    public void ignoreResistance(boolean bool) {
        damageAttributes.put(DamageTypeTags.g, bool);
    }

    // Explicitly set tag overrides take precedence over the damage type's own tags
    public boolean a(TagKey<DamageType> tagkey) {
        // Uses containsKey so a stored false still wins: after ignoreArmor(false),
        // a(DamageTypeTags.b) returns false whatever l() reports.
        if (this.damageAttributes.containsKey(tagkey))
            return this.damageAttributes.get(tagkey);
        return l().a(tagkey);
    }

    /**
     * Resource-key checks take no overrides and go straight to l().
     */
    public boolean a(ResourceKey<DamageType> resourcekey) {
        return l().a(resourcekey);
    }

    @Override
    public IChatBaseComponent a(EntityLiving entity) {
        // A null source can only come from a subclass, since of() dereferences its argument first.
        if (baseSource != null)
            return baseSource.a(entity);
        return null;
    }
}
