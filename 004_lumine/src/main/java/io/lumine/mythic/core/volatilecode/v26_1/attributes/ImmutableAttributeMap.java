/*
 * Presents an AttributeSupplier as a read-only Bukkit attribute source. getAttribute converts the
 * Bukkit attribute to a Minecraft holder, returns null when the supplier lacks it, and otherwise
 * reaches the supplier's declared getAttributeInstance(Holder) method by reflection and wraps the
 * result in an ImmutableAttributeInstanceImpl.
 */
package io.lumine.mythic.core.volatilecode.v26_1.attributes;

import io.lumine.mythic.bukkit.adapters.BukkitAttribute;
import io.lumine.mythic.bukkit.adapters.attributes.BukkitAttributable;
import io.lumine.mythic.bukkit.adapters.attributes.ImmutableAttributeInstance;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;

import org.bukkit.craftbukkit.attribute.CraftAttribute;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public record ImmutableAttributeMap(AttributeSupplier supplier) implements BukkitAttributable {

    @Override
	public @Nullable ImmutableAttributeInstance getAttribute(@NotNull BukkitAttribute attribute) {
    	Holder<Attribute> nmsAttribute = CraftAttribute.bukkitToMinecraftHolder(attribute.getBukkitAttribute());
    	// Null therefore covers both an attribute the supplier lacks and a reflective failure
    	// below.
    	if (!supplier.hasAttribute(nmsAttribute))
			return null;

    	try {
			// getDeclaredMethod searches only the supplier's runtime class, and setAccessible lets
			// a non-public method be invoked; if the name or signature is absent the catch returns
			// null instead of throwing.
			Method method = supplier.getClass().getDeclaredMethod("getAttributeInstance", Holder.class);
			method.setAccessible(true);
			AttributeInstance value = (AttributeInstance) method.invoke(supplier, nmsAttribute);
			return new ImmutableAttributeInstanceImpl(value, attribute.getBukkitAttribute());
		} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
			return null;
		}
	}
}
