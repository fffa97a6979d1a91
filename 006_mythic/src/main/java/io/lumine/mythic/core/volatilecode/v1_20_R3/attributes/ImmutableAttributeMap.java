/*
 * Exposes a read-only view of a server AttributeSupplier through the BukkitAttributable interface.
 * getAttribute converts the Bukkit attribute to its server form and checks it with the supplier's
 * c method. It then reads the instance through a reflectively invoked private method d and wraps
 * it in ImmutableAttributeInstanceImpl.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R3.attributes;

import io.lumine.mythic.bukkit.adapters.BukkitAttribute;
import io.lumine.mythic.bukkit.adapters.attributes.BukkitAttributable;
import io.lumine.mythic.bukkit.adapters.attributes.ImmutableAttributeInstance;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;

import org.bukkit.craftbukkit.v1_20_R3.attribute.CraftAttribute;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public record ImmutableAttributeMap(AttributeSupplier supplier) implements BukkitAttributable {
    @Override
    public @Nullable ImmutableAttributeInstance getAttribute(@NotNull BukkitAttribute attribute) {
        var nmsAttribute = CraftAttribute.bukkitToMinecraft(attribute.getBukkitAttribute());
        // When c rejects the server attribute, null is returned before any reflection runs.
        if (!this.supplier.c(nmsAttribute)) return null;
        try {
            // Look up the supplier's private attribute instance getter
            Method method = this.supplier.getClass().getDeclaredMethod("d", Attribute.class);
            // setAccessible is needed because d is private. getDeclaredMethod only finds methods
            // declared on the runtime class itself, and the Method is looked up again on every
            // call.
            method.setAccessible(true);
            AttributeInstance value = (AttributeInstance) method.invoke(this.supplier, nmsAttribute);
            return new ImmutableAttributeInstanceImpl(value, attribute.getBukkitAttribute());
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ignored) {
            // A missing method, denied access or an exception thrown inside d all end in null, the
            // same result as an unsupported attribute.
            return null;
        }
    }
}
