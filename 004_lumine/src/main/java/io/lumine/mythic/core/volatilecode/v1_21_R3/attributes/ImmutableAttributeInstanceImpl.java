/*
 * Binds one server attribute instance and its attribute into a CraftAttributeInstance when
 * constructed, and keeps the attribute alongside it. Reads other than getAttribute pass through
 * that view. The mutators throw without using it, so the server instance is only ever read through
 * this wrapper.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R3.attributes;

import io.lumine.mythic.bukkit.adapters.attributes.ImmutableAttributeInstance;

import java.util.Collection;
import java.util.Collections;

import net.minecraft.world.entity.ai.attributes.AttributeModifiable;

import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.craftbukkit.v1_21_R3.attribute.CraftAttributeInstance;

/**
 * Read-only view of one attribute instance of an attribute provider: reads go to the server's
 * own Bukkit view of the instance, and every change throws UnsupportedOperationException.
 */
public class ImmutableAttributeInstanceImpl implements ImmutableAttributeInstance {

    private final AttributeInstance handle;
    /**
     * Stored separately so getAttribute hands back the constructor's own argument, not one read
     * from the handle.
     */
    private final Attribute attribute;

    public ImmutableAttributeInstanceImpl(AttributeModifiable instance, Attribute attribute) {
        this.handle = new CraftAttributeInstance(instance, attribute);
        this.attribute = attribute;
    }

    @Override
    public Attribute getAttribute() {
        return this.attribute;
    }

    @Override
    public double getBaseValue() {
        return this.handle.getBaseValue();
    }

    @Override
    public void setBaseValue(double value) {
        // Any value is refused, so the wrapped base value cannot be changed through this object.
        throw new UnsupportedOperationException("This attribute instance is read-only");
    }

    @Override
    public Collection<AttributeModifier> getModifiers() {
        // Wrapping in an unmodifiable view means changes through the returned collection throw
        // too, in line with the refused mutators.
        return Collections.unmodifiableCollection(this.handle.getModifiers());
    }

    @Override
    public AttributeModifier getModifier(NamespacedKey key) {
        return this.handle.getModifier(key);
    }

    @Override
    public void addModifier(AttributeModifier modifier) {
        // The argument is never read, so null and real modifiers get the same exception.
        throw new UnsupportedOperationException("This attribute instance is read-only");
    }

    @Override
    public void addTransientModifier(AttributeModifier modifier) {
        throw new UnsupportedOperationException("This attribute instance is read-only");
    }

    @Override
    public void removeModifier(AttributeModifier modifier) {
        throw new UnsupportedOperationException("This attribute instance is read-only");
    }

    @Override
    public void removeModifier(NamespacedKey key) {
        throw new UnsupportedOperationException("This attribute instance is read-only");
    }

    @Override
    public double getValue() {
        // Bukkit's total after modifiers, while getBaseValue gives the value before them.
        return this.handle.getValue();
    }

    @Override
    public double getDefaultValue() {
        return this.handle.getDefaultValue();
    }
}
