/*
 * Wraps an existing DamageSource in a new one built from the same baseSource.l() value, and lets
 * callers override, tag by tag, what the damage-tag query answers. Instances come from of(), after
 * which the setters record Boolean overrides in a concurrent map. The query a(TagKey) checks that
 * map first and falls back to l() for any tag not set, while a(ResourceKey) always asks l(). The
 * message from a(EntityLiving) comes from the wrapped source.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R5;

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
     * Holds only the tags a setter has touched. A later call for the same tag replaces the earlier
     * value, and an empty map leaves every answer to l().
     */
    private final Map<TagKey<DamageType>, Boolean> damageAttributes = Maps.newConcurrentMap();

    public static VolatileDamageSource of(DamageSource baseSource) {
        // When baseSource.c() is non-null, c() becomes the direct entity and d() the attacker.
        // Otherwise the position constructor is used with baseSource.i().
        return baseSource.c() != null
                ? new VolatileDamageSource(baseSource, baseSource.c(), baseSource.d())
                : new VolatileDamageSource(baseSource, baseSource.i());
    }

    protected VolatileDamageSource(DamageSource baseSource, Entity directEntity, Entity attacker) {
        super(baseSource.l(), directEntity, attacker);
        // Kept so that a(EntityLiving) can delegate to the original source.
        this.baseSource = baseSource;
    }

    protected VolatileDamageSource(DamageSource baseSource, Vec3D damageSourcePosition) {
        super(baseSource.l(), damageSourcePosition);
        this.baseSource = baseSource;
    }

    /**
     * The setters only record a value, which takes effect the next time a(TagKey) is asked. For
     * example, after ignoreArmor(true), a(DamageTypeTags.b) returns true even where l() would
     * answer false.
     */
    public void ignoreArmor(boolean ignore) {
        this.damageAttributes.put(DamageTypeTags.b, ignore);
    }

    public void ignoreEnchantments(boolean ignore) {
        this.damageAttributes.put(DamageTypeTags.h, ignore);
    }

    public void ignoreInvulnerability(boolean ignore) {
        this.damageAttributes.put(DamageTypeTags.d, ignore);
    }

    public void noAnger(boolean value) {
        this.damageAttributes.put(DamageTypeTags.q, value);
    }

    public void damagesHelmet(boolean value) {
        this.damageAttributes.put(DamageTypeTags.a, value);
    }

    public void ignoreShield(boolean value) {
        this.damageAttributes.put(DamageTypeTags.c, value);
    }

    public void ignoreCooldown(boolean value) {
        this.damageAttributes.put(DamageTypeTags.e, value);
    }

    public void noImpact(boolean value) {
        this.damageAttributes.put(DamageTypeTags.r, value);
    }

    public void ignoreEffects(boolean value) {
        this.damageAttributes.put(DamageTypeTags.f, value);
    }

    public void ignoreResistance(boolean value) {
        this.damageAttributes.put(DamageTypeTags.g, value);
    }

    /**
     * A stored value wins over the base type, including a stored false for a tag that l() reports.
     */
    public boolean a(TagKey<DamageType> damageTag) {
        return this.damageAttributes.containsKey(damageTag)
                ? this.damageAttributes.get(damageTag)
                : l().a(damageTag);
    }

    public boolean a(ResourceKey<DamageType> damage) {
        return this.l().a(damage);
    }

    @Override
    public IChatBaseComponent a(EntityLiving entity) {
        if (baseSource != null) {
            return baseSource.a(entity);
        }
        return null;
    }
}
