/*
 * Wraps an existing DamageSource so that single damage-type tag checks can be forced true or
 * false, while everything else defers to the wrapped source. The factory `of` picks a constructor.
 * The setters fill a map of tag overrides. The tag query a(TagKey) consults that map before
 * falling back to l(). Messages for a living entity come from the wrapped source.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R4;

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
	 * An absent key means no override, so the wrapper answers like its base until a setter runs; a
	 * concurrent map lets setters and queries run at the same time.
	 */
	private final Map<TagKey<DamageType>, Boolean> damageAttributes = Maps.newConcurrentMap();
	
	public static VolatileDamageSource of(DamageSource source) {
		// When source.c() is non-null, it and source.d() become the direct and causing entities;
		// otherwise the wrapper is built from the position source.i().
		if (source.c() != null) return new VolatileDamageSource(source, source.c(), source.d());
		return new VolatileDamageSource(source, source.i());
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
	 * Each setter stores a forced answer for one tag; calling it again replaces that answer, and
	 * false is a real override, not a reset.
	 */
	public void ignoreArmor(boolean value) {
		damageAttributes.put(DamageTypeTags.b, value);
	}
	
	public void ignoreEnchantments(boolean value) {
		damageAttributes.put(DamageTypeTags.h, value);
	}
	
	public void ignoreInvulnerability(boolean value) {
		damageAttributes.put(DamageTypeTags.d, value);
	}
	
	public void noAnger(boolean value) {
		damageAttributes.put(DamageTypeTags.q, value);
	}
	
	public void damagesHelmet(boolean value) {
		damageAttributes.put(DamageTypeTags.a, value);
	}
	
	public void ignoreShield(boolean value) {
		damageAttributes.put(DamageTypeTags.c, value);
	}
	
	public void ignoreCooldown(boolean value) {
		damageAttributes.put(DamageTypeTags.e, value);
	}
	
	public void noImpact(boolean value) {
		damageAttributes.put(DamageTypeTags.r, value);
	}
	
	public void ignoreEffects(boolean value) {
		damageAttributes.put(DamageTypeTags.f, value);
	}
	
	public void ignoreResistance(boolean value) {
		damageAttributes.put(DamageTypeTags.g, value);
	}
	
	// Overridden tag values take precedence over the damage type's own tags
	public boolean a(TagKey<DamageType> tagKey) {
		// Presence is tested rather than the value, so a stored false still beats a true tag on
		// the damage type itself.
		if (damageAttributes.containsKey(tagKey)) return damageAttributes.get(tagKey);
		return l().a(tagKey);
	}
	
	@Override
	public boolean a(ResourceKey<DamageType> resourceKey) {
		return l().a(resourceKey);
	}

	@Override
	public IChatBaseComponent a(EntityLiving entity) {
		if (baseSource != null) return baseSource.a(entity);
		return null;
	}
}
