/*
 * Gives Bukkit-side code a way to read attributes from a Minecraft AttributeProvider. Each lookup
 * turns the Bukkit attribute into a Minecraft holder and checks that the provider has it. It then
 * fetches the provider's attribute instance reflectively and wraps it in
 * ImmutableAttributeInstanceImpl. A missing attribute or a reflection failure both return null.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R4.attributes;

import io.lumine.mythic.bukkit.adapters.BukkitAttribute;
import io.lumine.mythic.bukkit.adapters.attributes.BukkitAttributable;
import io.lumine.mythic.bukkit.adapters.attributes.ImmutableAttributeInstance;

import java.lang.reflect.InvocationTargetException;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.AttributeModifiable;
import net.minecraft.world.entity.ai.attributes.AttributeProvider;

import org.bukkit.craftbukkit.v1_21_R4.attribute.CraftAttribute;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public record ImmutableAttributeMap(AttributeProvider supplier) implements BukkitAttributable{
    @Nullable
    @Override
    public ImmutableAttributeInstance getAttribute(@NotNull BukkitAttribute attribute) {
        // The Bukkit attribute is turned into the Minecraft holder form that the provider's
        // methods take.
        var nmsAttribute = CraftAttribute.bukkitToMinecraftHolder(attribute.getBukkitAttribute());
        // Attributes the provider reports as absent return null, and no reflection takes place.
        if (!supplier.c(nmsAttribute)) {
            return null;
        }
        try {
            // getDeclaredMethod searches only the provider's own runtime class, not its
            // superclasses, for a method "d" with a single Holder parameter. setAccessible is
            // needed because that method need not be public.
            var method = supplier.getClass().getDeclaredMethod("d", Holder.class);
            method.setAccessible(true);
            var value = ((AttributeModifiable) method.invoke(supplier, nmsAttribute));
            return new ImmutableAttributeInstanceImpl(value, attribute.getBukkitAttribute());
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            // Reflection failures are treated the same as a missing attribute, and the method
            // returns null.
            return null;
        }
    }
}
