/*
 * Keeps the server's attribute instance and the Bukkit attribute side by side. Numeric reads call
 * the server instance directly, while the two modifier reads wrap both in a new
 * CraftAttributeInstance on each call to get Bukkit modifiers. The five mutators throw.
 */
package io.lumine.mythic.core.volatilecode.v26_1.attributes;

import io.lumine.mythic.bukkit.adapters.attributes.ImmutableAttributeInstance;

import java.util.Collection;

import net.minecraft.world.entity.ai.attributes.AttributeInstance;

import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.craftbukkit.attribute.CraftAttributeInstance;

/**
 * Read-only view of one attribute of a default attribute supplier: the values and modifiers are
 * read from the server's instance, and every change is refused.
 */
public class ImmutableAttributeInstanceImpl implements ImmutableAttributeInstance {

    private final AttributeInstance handle;
    /**
     * Not checked against handle; it is only reported by getAttribute() and handed to the modifier
     * wrappers.
     */
    private final Attribute attribute;

    public ImmutableAttributeInstanceImpl(AttributeInstance handle, Attribute attribute) {
        this.handle = handle;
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
        throw new UnsupportedOperationException("Immutable attribute instance");
    }

    @Override
    public Collection<AttributeModifier> getModifiers() {
        // The wrapper is made for each call and then dropped, so this view caches no modifiers
        // between calls.
        return new CraftAttributeInstance(this.handle, this.attribute).getModifiers();
    }

    @Override
    public AttributeModifier getModifier(NamespacedKey key) {
        return new CraftAttributeInstance(this.handle, this.attribute).getModifier(key);
    }

    @Override
    public void addModifier(AttributeModifier modifier) {
        throw new UnsupportedOperationException("Immutable attribute instance");
    }

    @Override
    public void addTransientModifier(AttributeModifier modifier) {
        throw new UnsupportedOperationException("Immutable attribute instance");
    }

    @Override
    public void removeModifier(AttributeModifier modifier) {
        throw new UnsupportedOperationException("Immutable attribute instance");
    }

    @Override
    public void removeModifier(NamespacedKey key) {
        throw new UnsupportedOperationException("Immutable attribute instance");
    }

    @Override
    public double getValue() {
        // The value after modifiers, as the server instance computes it.
        return this.handle.getValue();
    }

    @Override
    public double getDefaultValue() {
        // Read from the attribute the handle points to, not from the stored Bukkit attribute, so
        // it holds even if the two disagree.
        return this.handle.getAttribute().value().getDefaultValue();
    }
}
