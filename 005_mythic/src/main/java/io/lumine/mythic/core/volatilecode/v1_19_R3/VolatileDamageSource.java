/*
 * Wraps an existing DamageSource so that some tag checks can be overridden per instance, while
 * everything else follows the wrapped source's type k(). The of method picks a constructor from
 * the source. Each toggle method records true or false against a fixed DamageTypeTags key, and
 * a(TagKey) consults those records before the type. The chat component for an EntityLiving comes
 * from the wrapped source.
 */
package io.lumine.mythic.core.volatilecode.v1_19_R3;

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
	 * Holds the per-instance tag overrides. A key absent here falls through to k(), and a stored
	 * false hides a tag that the type itself carries.
	 */
	private final Map<TagKey<DamageType>, Boolean> damageAttributes = Maps.newConcurrentMap();

	public static VolatileDamageSource of(DamageSource source) {
		// When c() is non-null, the copy is built with c() and d() as its direct and causing
		// entities; otherwise it is built from the position h().
		if (source.c() != null) {
			return new VolatileDamageSource(source, source.c(), source.d());
		}
		return new VolatileDamageSource(source, source.h());
	}

	protected VolatileDamageSource(DamageSource source, Entity directEntity, Entity causingEntity) {
		super(source.k(), directEntity, causingEntity);
		baseSource = source;
	}

	protected VolatileDamageSource(DamageSource source, Vec3D damageSourcePosition) {
		super(source.k(), damageSourcePosition);
		baseSource = source;
	}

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
		this.damageAttributes.put(DamageTypeTags.q, bool);
	}

	public void damagesHelmet(boolean bool) {
		this.damageAttributes.put(DamageTypeTags.a, bool);
	}

	/**
	 * Only keys set through the toggles above change the answer. For example, after
	 * ignoreArmor(false), asking for DamageTypeTags.b returns false even if k() has that tag.
	 */
	public boolean a(TagKey<DamageType> tagkey) {
		if (this.damageAttributes.containsKey(tagkey)) {
			return this.damageAttributes.get(tagkey);
		} else {
			return this.k().a(tagkey);
		}
	}

	public boolean a(ResourceKey<DamageType> resourcekey) {
		return this.k().a(resourcekey);
	}

	@Override
	public IChatBaseComponent a(EntityLiving entity) {
		if (baseSource != null) {
			return this.baseSource.a(entity);
		}
		return null;
	}
}
