/*
 * Exposes a vanilla attribute provider as a read-only Bukkit attributable. getAttribute maps the
 * Bukkit attribute to a Minecraft holder and returns null when the provider's c reports false.
 * Otherwise it reaches the provider's method d by reflection and wraps the returned
 * AttributeModifiable in an ImmutableAttributeInstanceImpl.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R6.attributes;

import io.lumine.mythic.bukkit.adapters.BukkitAttribute;
import io.lumine.mythic.bukkit.adapters.attributes.BukkitAttributable;
import io.lumine.mythic.bukkit.adapters.attributes.ImmutableAttributeInstance;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.AttributeBase;
import net.minecraft.world.entity.ai.attributes.AttributeModifiable;
import net.minecraft.world.entity.ai.attributes.AttributeProvider;

import org.bukkit.craftbukkit.v1_21_R6.attribute.CraftAttribute;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public record ImmutableAttributeMap(AttributeProvider supplier) implements BukkitAttributable {

    @Override
    public @Nullable ImmutableAttributeInstance getAttribute(@NotNull BukkitAttribute attribute) {
        Holder<AttributeBase> nmsAttribute = CraftAttribute.bukkitToMinecraftHolder(attribute.getBukkitAttribute());
        if (!this.supplier.c(nmsAttribute)) return null;
        try {
            // getDeclaredMethod only searches the provider's exact runtime class, not its
            // superclasses. setAccessible lets the call go through even if d is not public.
            Method method = this.supplier.getClass()
                    .getDeclaredMethod("d", Holder.class);
            method.setAccessible(true);
            AttributeModifiable value = (AttributeModifiable) method.invoke(this.supplier, nmsAttribute);
            return new ImmutableAttributeInstanceImpl(value, attribute.getBukkitAttribute());
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            // Reflection failures give the same null result as c returning false.
            return null;
        }
    }
}
