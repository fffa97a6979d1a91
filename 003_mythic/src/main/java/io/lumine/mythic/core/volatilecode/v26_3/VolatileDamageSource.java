/*
 * Wraps an existing damage source so individual damage-type tags can be forced on or off for one
 * damage event. The wrapper copies the base source's type holder and either its entities or its
 * position. It answers tag checks from its own override map first and defers death messages and
 * the Bukkit cause to the wrapped source.
 */
package io.lumine.mythic.core.volatilecode.v26_3;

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

	/**
	 * A concurrent map of per-tag overrides; a tag absent from the map falls back to the damage
	 * type's own tags.
	 */
	private final Map<TagKey<DamageType>, Boolean> damageAttributes = Maps.newConcurrentMap();
	private final DamageSource baseSource;

	/**
	 * A source with a direct entity keeps both direct and causing entity; otherwise only the
	 * source position is carried over.
	 */
	public static VolatileDamageSource of(DamageSource source) {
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
	 * Each setter records an override that is consulted by is(TagKey); calling it again replaces
	 * the earlier value.
	 */
	public void ignoreArmor(boolean value) {
		this.damageAttributes.put(DamageTypeTags.BYPASSES_ARMOR, value);
	}

	public void ignoreEnchantments(boolean value) {
		this.damageAttributes.put(DamageTypeTags.BYPASSES_ENCHANTMENTS, value);
	}

	public void ignoreInvulnerability(boolean value) {
		this.damageAttributes.put(DamageTypeTags.BYPASSES_INVULNERABILITY, value);
	}

	public void noAnger(boolean value) {
		this.damageAttributes.put(DamageTypeTags.NO_ANGER, value);
	}

	public void damagesHelmet(boolean value) {
		this.damageAttributes.put(DamageTypeTags.DAMAGES_HELMET, value);
	}

	public void ignoreShield(boolean value) {
		this.damageAttributes.put(DamageTypeTags.BYPASSES_SHIELD, value);
	}

	public void ignoreCooldown(boolean value) {
		this.damageAttributes.put(DamageTypeTags.BYPASSES_COOLDOWN, value);
	}

	public void noImpact(boolean value) {
		this.damageAttributes.put(DamageTypeTags.NO_IMPACT, value);
	}

	public void ignoreEffects(boolean value) {
		this.damageAttributes.put(DamageTypeTags.BYPASSES_EFFECTS, value);
	}

	public void ignoreResistance(boolean value) {
		this.damageAttributes.put(DamageTypeTags.BYPASSES_RESISTANCE, value);
	}

	@Override
	public boolean is(TagKey<DamageType> tagKey) {
		if (this.damageAttributes.containsKey(tagKey)) {
			return this.damageAttributes.get(tagKey);
		}

		return typeHolder().is(tagKey);
	}

	@Override
	public boolean is(ResourceKey<DamageType> resourceKey) {
		return typeHolder().is(resourceKey);
	}

	@Override
	public EntityDamageEvent.DamageCause knownCause() {
		// The Bukkit damage cause comes from the wrapped source, not from this copy.
		return baseSource.knownCause();
	}

	@Override
	public Component getLocalizedDeathMessage(LivingEntity entity) {
		// With no wrapped source there is no death message and null is returned.
		if (this.baseSource != null) {
			return this.baseSource.getLocalizedDeathMessage(entity);
		}

		return null;
	}
}
