/*
 * Gives a read-only view of one attribute provider's attributes. getAttribute turns the Bukkit
 * attribute into a holder and returns null if supplier.c rejects that holder. Otherwise it calls
 * the provider's declared method d by reflection and wraps the result, together with the Bukkit
 * attribute, in an ImmutableAttributeInstanceImpl.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R3.attributes;

import io.lumine.mythic.bukkit.adapters.BukkitAttribute;
import io.lumine.mythic.bukkit.adapters.attributes.BukkitAttributable;
import io.lumine.mythic.bukkit.adapters.attributes.ImmutableAttributeInstance;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.AttributeBase;
import net.minecraft.world.entity.ai.attributes.AttributeModifiable;
import net.minecraft.world.entity.ai.attributes.AttributeProvider;

import org.bukkit.craftbukkit.v1_21_R3.attribute.CraftAttribute;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public record ImmutableAttributeMap(AttributeProvider supplier) implements BukkitAttributable {

    @Override
    public @Nullable ImmutableAttributeInstance getAttribute(@NotNull BukkitAttribute attribute) {
        Holder<AttributeBase> holder = CraftAttribute.bukkitToMinecraftHolder(attribute.getBukkitAttribute());
        if (!supplier.c(holder)) return null;

        try {
            // getDeclaredMethod searches only the provider's own runtime class, not its
            // superclasses. The lookup and setAccessible run again on every call.
            Method method = supplier.getClass().getDeclaredMethod("d", Holder.class);
            method.setAccessible(true);

            AttributeModifiable modifiable = (AttributeModifiable) method.invoke(supplier, holder);
            return new ImmutableAttributeInstanceImpl(modifiable, attribute.getBukkitAttribute());
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ignored) {
            return null;
        }
    }
}
