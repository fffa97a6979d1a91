/*
 * Wraps an existing damage source so single damage-type tag checks can be overridden per instance.
 * The of() factory keeps the damage type from l() and the original source, which is still used for
 * death messages. The setters fill a concurrent map, and the tag lookup a(TagKey) checks that map
 * before the type's own tags.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R3;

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
	 * Holds only tags set through the setters; a false entry hides a tag the type has, and a true
	 * entry adds one it lacks.
	 */
	private final Map<TagKey<DamageType>, Boolean> damageAttributes = Maps.newConcurrentMap();
	
	public static VolatileDamageSource of(DamageSource source) {
		// A non-null c() selects the entity constructor with c() and d(); otherwise the position
		// from i() is used.
		if (source.c() != null) return new VolatileDamageSource(source, source.c(), source.d());
		else return new VolatileDamageSource(source, source.i());
	}
	
	protected VolatileDamageSource(DamageSource source, Entity directEntity, Entity causingEntity) {
		super(source.l(), directEntity, causingEntity);
		this.baseSource = source;
	}
	
	protected VolatileDamageSource(DamageSource source, Vec3D damageSourcePosition) {
		super(source.l(), damageSourcePosition);
		this.baseSource = source;
	}
	
	/**
	 * Each setter records one tag override, and a later call for the same tag replaces the earlier
	 * value.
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
	
	public boolean a(TagKey<DamageType> tagkey)
	{
		// With no setter called, every query falls through to l().a(tagkey); after
		// ignoreArmor(false), a query for DamageTypeTags.b returns false whatever the type says.
		if (damageAttributes.containsKey(tagkey)) return damageAttributes.get(tagkey);
		else
		{
			return l().a(tagkey);
		}
	}
	
	/**
	 * Resource-key checks have no override and always defer to the type.
	 */
	public boolean a(ResourceKey<DamageType> resourcekey)
	{
		return l().a(resourcekey);
	}

	@Override
	public IChatBaseComponent a(EntityLiving entity) {
		if (baseSource != null) {
			return baseSource.a(entity);
		}
		return null;
	}
}
