/*
 * Exposes a mob type's base attribute supplier as a read-only BukkitAttributable. Bukkit
 * attributes are converted to NMS holders, and the matching attribute instance is wrapped in an
 * ImmutableAttributeInstanceImpl.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7.attributes;

import io.lumine.mythic.bukkit.adapters.BukkitAttribute;
import io.lumine.mythic.bukkit.adapters.attributes.BukkitAttributable;
import io.lumine.mythic.bukkit.adapters.attributes.ImmutableAttributeInstance;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.AttributeBase;
import net.minecraft.world.entity.ai.attributes.AttributeModifiable;
import net.minecraft.world.entity.ai.attributes.AttributeProvider;

import org.bukkit.craftbukkit.v1_21_R7.attribute.CraftAttribute;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public record ImmutableAttributeMap(AttributeProvider supplier) implements BukkitAttributable {

    @Override
    public @Nullable ImmutableAttributeInstance getAttribute(@NotNull BukkitAttribute attribute) {
        // Translates the Bukkit attribute into the NMS holder that the supplier is keyed by.
        Holder<AttributeBase> nmsAttribute = CraftAttribute.bukkitToMinecraftHolder(attribute.getBukkitAttribute());

        // If the supplier's c check rejects the holder, there is no instance to wrap and the
        // caller gets null.
        if(!this.supplier.c(nmsAttribute)) {
            return null;
        }

        try {
            // getDeclaredMethod looks only at methods declared on the supplier's own runtime
            // class. The lookup and setAccessible run again on every call.
            Method method = this.supplier.getClass().getDeclaredMethod("d", Holder.class);
            method.setAccessible(true);
            AttributeModifiable value = (AttributeModifiable) method.invoke(this.supplier, nmsAttribute);

            return new ImmutableAttributeInstanceImpl(value, attribute.getBukkitAttribute());
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            // A missing method, denied access or an exception thrown by the invoked method all
            // result in null, the same as an unsupported attribute.
            return null;
        }
    }
}
