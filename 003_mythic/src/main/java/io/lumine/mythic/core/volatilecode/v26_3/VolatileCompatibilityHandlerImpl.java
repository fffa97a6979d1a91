/*
 * Reads and changes per-version entity state such as wolf, cow, chicken and pig variants, sulfur
 * cube archetypes and cube mob sizes. It does this partly through Bukkit and partly by unwrapping
 * CraftBukkit entities to their server handles. Cow variants and sulfur cube archetypes are looked
 * up in the running server's registries, so those setters need a started server. Every setter
 * returns without changes when the key does not parse or the registry has no matching entry.
 */
package io.lumine.mythic.core.volatilecode.v26_3;

import io.lumine.mythic.api.volatilecode.VolatileCodeHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatileCompatibilityHandler;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.SulfurCubeArchetype;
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

	/**
	 * The handler argument is not stored; the class keeps no state.
	 */
	public VolatileCompatibilityHandlerImpl(VolatileCodeHandler handler) {

	}

	@Override
	public Set<String> getWolfVariantValues(Wolf wolf) {
		Wolf.Variant variant = wolf.getVariant();
		// Wolf, chicken and pig all pass the variant's text form and its namespaced key to the
		// shared variantValues helper.
		return VolatileCompatibilityHandler.variantValues(variant.toString(), variant.getKey());
	}

	@Override
	public Set<String> getCowVariantValues(Cow cow) {
		// Cow variants are read from the server handle as a registry holder, not through the
		// Bukkit variant.
		Holder<CowVariant> variant = ((CraftCow) cow).getHandle().getVariant();

		// A holder with no registry key yields null here, for example an inline value not
		// registered under a name.
		Identifier key = variant.unwrapKey().map(ResourceKey::identifier).orElse(null);
		// Without a key the cow reports an empty set rather than only its text form.
		return key == null
				? Set.of()
				: VolatileCompatibilityHandler.variantValues(variant.value().toString(), NamespacedKey.fromString(key.toString()));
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

		// tryParse gives null for text that is not a valid identifier, so a bad key changes
		// nothing.
		Identifier location = Identifier.tryParse(key);
		if (location == null)
			return;

		ResourceKey<CowVariant> variantKey = ResourceKey.create(net.minecraft.core.registries.Registries.COW_VARIANT,
				location);
		Registry<CowVariant> registry = net.minecraft.server.MinecraftServer.getServer().registryAccess()
				.lookupOrThrow(Registries.COW_VARIANT);

		// An unknown but valid identifier finds no holder and leaves the current variant in place.
		Holder.Reference<CowVariant> holder = registry.get(variantKey).orElse(null);
		if (holder != null)
			((CraftCow) cow).getHandle().setVariant(holder);
	}

	@Override
	public void setSulfurCubeArchetype(Entity entity, String key) {
		// Only sulfur cube handles that can use the body slot continue; any other entity is
		// ignored before the key is parsed.
		if (!(((CraftEntity) entity).getHandle() instanceof SulfurCube sulfurCube) || !sulfurCube.canUseSlot(EquipmentSlot.BODY))
			return;

		key = VolatileCompatibilityHandler.normalizeRegistryKey(key);

		Identifier location = Identifier.tryParse(key);
		if (location == null)
			return;

		SulfurCubeArchetype archetype = net.minecraft.server.MinecraftServer.getServer().registryAccess()
				.lookupOrThrow(Registries.SULFUR_CUBE_ARCHETYPE)
				.getValue(location);

		if (archetype == null)
			return;

		// Only the first item of the archetype is equipped; an archetype with no items changes
		// nothing.
		archetype.items().stream().findFirst().ifPresent(item -> {
			sulfurCube.setItemSlot(EquipmentSlot.BODY, new net.minecraft.world.item.ItemStack(item));
			// The body item's drop chance is set to zero so the equipped item does not drop.
			sulfurCube.setDropChance(EquipmentSlot.BODY, 0f);
		});
	}

	@Override
	public void setCubeMobSize(Entity entity, int size) {
		// Entities that are not cube mobs are silently skipped.
		if (entity instanceof AbstractCubeMob cubeMob) {
			cubeMob.setSize(size);
		}
	}
}
