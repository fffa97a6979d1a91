/*
 * Reads and sets mob variant data by reaching past the Bukkit API into server entities and
 * registries. Getters pass a variant's string form and namespaced key to the shared variantValues
 * helper. Setters normalize a key, parse it into an Identifier, look it up in a server registry
 * and apply the match, returning quietly when a step finds nothing. No state is kept between
 * calls.
 */
package io.lumine.mythic.core.volatilecode.v26_2;

import io.lumine.mythic.api.volatilecode.VolatileCodeHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatileCompatibilityHandler;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.cow.CowVariant;
import net.minecraft.world.entity.monster.cubemob.SulfurCube;
import net.minecraft.world.item.ItemStack;

import org.bukkit.NamespacedKey;
import org.bukkit.craftbukkit.entity.CraftCow;
import org.bukkit.craftbukkit.entity.CraftEntity;
import org.bukkit.entity.AbstractCubeMob;
import org.bukkit.entity.Chicken;
import org.bukkit.entity.Cow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Pig;
import org.bukkit.entity.Wolf;

public class VolatileCompatibilityHandlerImpl implements VolatileCompatibilityHandler {

	public VolatileCompatibilityHandlerImpl(VolatileCodeHandler nmsHandler) {
	}

	@Override
	public Set<String> getWolfVariantValues(Wolf wolf) {
		Wolf.Variant variant = wolf.getVariant();
		return VolatileCompatibilityHandler.variantValues(variant.toString(), variant.getKey());
	}

	@Override
	public Set<String> getCowVariantValues(Cow cow) {
		var variant = ((CraftCow) cow).getHandle().getVariant();
		// unwrapKey is empty for a holder not bound to a registry key, and in that case an empty
		// set is returned instead of calling the helper.
		var key = variant.unwrapKey()
			.map(ResourceKey::identifier)
			.orElse(null);
		// The Identifier prints as namespace:path, which is the form NamespacedKey.fromString
		// parses.
		return key == null ? Set.of() : VolatileCompatibilityHandler.variantValues(variant.value().toString(), NamespacedKey.fromString(key.toString()));
	}

	@Override
	public Set<String> getChickenVariantValues(Chicken chicken) {
		Chicken.Variant variant = chicken.getVariant();
		return VolatileCompatibilityHandler.variantValues(variant.toString(), variant.getKey());
	}

	@Override
	public Set<String> getPigVariantValues(Pig pig) {
		Pig.Variant variant = pig.getVariant();
		return VolatileCompatibilityHandler.variantValues(variant.toString(), variant.getKey());
	}

	@Override
	public void setCowVariant(Cow cow, String key) {
		key = VolatileCompatibilityHandler.normalizeRegistryKey(key);

		// tryParse yields null for a malformed key, so a bad key leaves the cow unchanged rather
		// than throwing.
		Identifier location = Identifier.tryParse(key);
		if (location == null) return;

		ResourceKey<CowVariant> variantKey = ResourceKey.create(Registries.COW_VARIANT, location);
		// lookupOrThrow fails only if the registry itself is absent; an unknown variant key just
		// gives an empty result and no change.
		var holderGetter = MinecraftServer.getServer().registryAccess()
			.lookupOrThrow(Registries.COW_VARIANT);
		Holder.Reference<CowVariant> holder = holderGetter.get(variantKey).orElse(null);

		if (holder != null) {
			((CraftCow) cow).getHandle().setVariant(holder);
		}
	}

	@Override
	public void setSulfurCubeArchetype(Entity entity, String key) {
		if (!(((CraftEntity) entity).getHandle() instanceof SulfurCube sulfurCube))
			return;

		// Entities that cannot use the body slot are skipped, because the archetype is applied as
		// a body item.
		if (!sulfurCube.canUseSlot(EquipmentSlot.BODY))
			return;

		key = VolatileCompatibilityHandler.normalizeRegistryKey(key);

		Identifier location = Identifier.tryParse(key);
		if (location == null) return;

		var archetype = MinecraftServer.getServer().registryAccess()
			.lookupOrThrow(Registries.SULFUR_CUBE_ARCHETYPE)
			.getValue(location);

		if (archetype == null) return;

		// Only the first item of the archetype is equipped, and a drop chance of 0 keeps that item
		// from dropping.
		archetype.items().stream().findFirst().ifPresent(item -> {
			sulfurCube.setItemSlot(EquipmentSlot.BODY, new ItemStack(item));
			sulfurCube.setDropChance(EquipmentSlot.BODY, 0);
		});
	}

	@Override
	public void setCubeMobSize(Entity entity, int size) {
		if (entity instanceof AbstractCubeMob cubeMob) {
			cubeMob.setSize(size);
		}
	}
}
