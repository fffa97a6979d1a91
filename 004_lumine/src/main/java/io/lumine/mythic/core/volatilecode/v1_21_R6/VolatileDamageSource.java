/*
 * Wraps an existing damage source in a copy that keeps the original's damage type and either its
 * entities or its position. Callers can force individual damage-type tag checks to true or false.
 * Setters record overrides in a concurrent map keyed by tag. a(TagKey) consults that map first and
 * falls back to the type's own answer, while a(ResourceKey) always uses the type. Death messages
 * come from the wrapped source.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R6;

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
	 * Holds only the tags that a setter has touched; a missing key means the damage type decides.
	 * The concurrent map lets setters and checks run from different threads.
	 */
	private final Map<TagKey<DamageType>, Boolean> damageAttributes = Maps.newConcurrentMap();

	public static VolatileDamageSource of(DamageSource source) {
		// Sources whose c() is non-null keep c() and d() as the direct and causing entity. All
		// others keep the position returned by i().
		if (source.c() != null) {
			return new VolatileDamageSource(source, source.c(), source.d());
		}
		return new VolatileDamageSource(source, source.i());
	}

	protected VolatileDamageSource(DamageSource source, Entity directEntity, Entity causingEntity) {
		// Both constructors pass the wrapped source's l() to the parent, so the copy shares the
		// original's type.
		super(source.l(), directEntity, causingEntity);
		this.baseSource = source;
	}

	protected VolatileDamageSource(DamageSource source, Vec3D damageSourcePosition) {
		super(source.l(), damageSourcePosition);
		this.baseSource = source;
	}

	/**
	 * Each setter overrides one tag. Passing false forces the check false even if the type carries
	 * that tag, and calling again replaces the earlier value.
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

	/**
	 * Overrides win over the type: after ignoreArmor(false), a(DamageTypeTags.b) returns false
	 * whatever l() reports.
	 */
	public boolean a(TagKey<DamageType> tagkey) {
		if (damageAttributes.containsKey(tagkey))
			return damageAttributes.get(tagkey);
		return this.l().a(tagkey);
	}

	public boolean a(ResourceKey<DamageType> resourcekey) {
		return this.l().a(resourcekey);
	}

	@Override
	public IChatBaseComponent a(EntityLiving entity) {
		if (baseSource != null) {
			return baseSource.a(entity);
		}
		return null;
	}
}
