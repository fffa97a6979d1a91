/*
 * Wraps an existing DamageSource so that individual damage-type tag checks can be forced true or
 * false per instance. The copy keeps the original's type holder plus either its entities or its
 * position. Cause and death message are delegated to the original. Setters record overrides in a
 * map that is(TagKey) consults before the type's own tags.
 */
package io.lumine.mythic.core.volatilecode.v26_2;

import com.google.common.collect.Maps;

import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.bukkit.event.entity.EntityDamageEvent;

public class VolatileDamageSource extends DamageSource {

	private final DamageSource baseSource;
	/**
	 * An absent key means no override. A concurrent map tolerates reads and writes from different
	 * threads and rejects null values.
	 */
	private final Map<TagKey<DamageType>, Boolean> damageAttributes = Maps.newConcurrentMap();
	
	public static VolatileDamageSource of(DamageSource source) {
		// With no direct entity the position constructor is used, and it carries no entities over
		// from the original.
		if (source.getDirectEntity() != null) {
			return new VolatileDamageSource(source, source.getDirectEntity(), source.getEntity());
		} else {
			return new VolatileDamageSource(source, source.getSourcePosition());
		}
	}
	
	protected VolatileDamageSource(DamageSource source, Entity directEntity, Entity causingEntity) {
		super(source.typeHolder(), directEntity, causingEntity);
		this.baseSource = source;
	}
	
	protected VolatileDamageSource(DamageSource source, Vec3 damageSourcePosition) {
		super(source.typeHolder(), damageSourcePosition);
		this.baseSource = source;
	}
	
	/**
	 * A later call for the same tag replaces the earlier value; for example, ignoreArmor(false)
	 * makes is(BYPASSES_ARMOR) false even when the type has that tag.
	 */
	public void ignoreArmor(boolean bool) {
		damageAttributes.put(DamageTypeTags.BYPASSES_ARMOR, bool);
	}

	public void ignoreEnchantments(boolean bool) {
		damageAttributes.put(DamageTypeTags.BYPASSES_ENCHANTMENTS, bool);
	}

	public void ignoreInvulnerability(boolean bool) {
		damageAttributes.put(DamageTypeTags.BYPASSES_INVULNERABILITY, bool);
	}

	public void noAnger(boolean bool) {
		damageAttributes.put(DamageTypeTags.NO_ANGER, bool);
	}

	public void damagesHelmet(boolean bool) {
		damageAttributes.put(DamageTypeTags.DAMAGES_HELMET, bool);
	}

	public void ignoreShield(boolean bool) {
		damageAttributes.put(DamageTypeTags.BYPASSES_SHIELD, bool);
	}

	public void ignoreCooldown(boolean bool) {
		damageAttributes.put(DamageTypeTags.BYPASSES_COOLDOWN, bool);
	}

	public void noImpact(boolean bool) {
		damageAttributes.put(DamageTypeTags.NO_IMPACT, bool);
	}

	public void ignoreEffects(boolean bool) {
		damageAttributes.put(DamageTypeTags.BYPASSES_EFFECTS, bool);
	}

	public void ignoreResistance(boolean bool) {
		damageAttributes.put(DamageTypeTags.BYPASSES_RESISTANCE, bool);
	}
	
	@Override
	public boolean is(TagKey<DamageType> tagKey) {
		if (damageAttributes.containsKey(tagKey)) {
			return damageAttributes.get(tagKey);
		}
		return typeHolder().is(tagKey);
	}
	
	@Override
	public boolean is(ResourceKey<DamageType> resourceKey) {
		// Checks by resource key are never overridden.
		return typeHolder().is(resourceKey);
	}
	
	@Override
	public EntityDamageEvent.DamageCause knownCause() {
		return baseSource.knownCause();
	}
	
	@Override
	public Component getLocalizedDeathMessage(final LivingEntity slainEntity) {
		// Every constructor assigns baseSource, so it is null only if a caller passes null
		// directly.
		if (baseSource != null) {
			return baseSource.getLocalizedDeathMessage(slainEntity);
		} else {
			return null;
		}
	}
}
