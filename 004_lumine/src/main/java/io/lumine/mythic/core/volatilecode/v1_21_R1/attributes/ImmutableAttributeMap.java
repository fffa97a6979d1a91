/*
 * Adapts an AttributeProvider to the BukkitAttributable lookup. getAttribute turns a Bukkit
 * attribute into its server holder, checks it against the provider, and wraps the instance it
 * obtains through reflection in an ImmutableAttributeInstanceImpl.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.attributes;

import io.lumine.mythic.bukkit.adapters.BukkitAttribute;
import io.lumine.mythic.bukkit.adapters.attributes.BukkitAttributable;
import io.lumine.mythic.bukkit.adapters.attributes.ImmutableAttributeInstance;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.AttributeBase;
import net.minecraft.world.entity.ai.attributes.AttributeModifiable;
import net.minecraft.world.entity.ai.attributes.AttributeProvider;

import org.bukkit.craftbukkit.v1_21_R1.attribute.CraftAttribute;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public record ImmutableAttributeMap(AttributeProvider supplier) implements BukkitAttributable {

    @Override
    @Nullable
    public ImmutableAttributeInstance getAttribute(@NotNull BukkitAttribute attribute) {
        Holder<AttributeBase> nmsAttribute = CraftAttribute.bukkitToMinecraftHolder(attribute.getBukkitAttribute());
        // Null is returned when supplier.c rejects the holder, before any reflection runs.
        if (!supplier.c(nmsAttribute)) {
            return null;
        }

        try {
            // getDeclaredMethod searches only the supplier's runtime class, not its superclasses,
            // and the lookup is repeated on every call; any reflective failure below yields null,
            // the same result as an absent attribute.
            Method method = supplier.getClass().getDeclaredMethod("d", Holder.class);
            method.setAccessible(true);
            var value = (AttributeModifiable) method.invoke(supplier, nmsAttribute);

            return new ImmutableAttributeInstanceImpl(value, attribute.getBukkitAttribute());
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            return null;
        }
    }

}
