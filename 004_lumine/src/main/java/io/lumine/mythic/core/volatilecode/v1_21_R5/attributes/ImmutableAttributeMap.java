/*
 * Exposes a vanilla attribute provider as read-only Bukkit attributes. Each lookup converts the
 * Bukkit attribute to a Minecraft holder and fetches the matching instance through reflection. It
 * returns null when the provider does not accept the holder or when the reflective call fails.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R5.attributes;

import io.lumine.mythic.bukkit.adapters.BukkitAttribute;
import io.lumine.mythic.bukkit.adapters.attributes.BukkitAttributable;
import io.lumine.mythic.bukkit.adapters.attributes.ImmutableAttributeInstance;

import java.lang.reflect.InvocationTargetException;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.AttributeModifiable;
import net.minecraft.world.entity.ai.attributes.AttributeProvider;

import org.bukkit.craftbukkit.v1_21_R5.attribute.CraftAttribute;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public record ImmutableAttributeMap(AttributeProvider supplier) implements BukkitAttributable {
    @Override
    public @Nullable ImmutableAttributeInstance getAttribute(@NotNull BukkitAttribute attribute) {
        var nmsAttribute = CraftAttribute.bukkitToMinecraftHolder(attribute.getBukkitAttribute());
        // When c rejects the converted holder, the attribute is reported as absent rather than
        // looked up.
        if (!supplier.c(nmsAttribute)) {
            return null;
        }

        try {
            // The method named "d" taking a Holder is resolved on the provider's runtime class and
            // opened with setAccessible before it is invoked; its result is cast to
            // AttributeModifiable.
            final var method = supplier.getClass().getDeclaredMethod("d", Holder.class);
            method.setAccessible(true);
            final var value = (AttributeModifiable) method.invoke(supplier, nmsAttribute);
            return new ImmutableAttributeInstanceImpl(value, attribute.getBukkitAttribute());
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            return null;
        }
    }
}
