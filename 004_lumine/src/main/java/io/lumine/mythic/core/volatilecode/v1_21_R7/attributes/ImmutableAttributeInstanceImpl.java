/*
 * Wraps the server's attribute instance and the Bukkit attribute in a CraftAttributeInstance once,
 * at construction, and answers every read from that wrapper: the attribute, the base value, the
 * current value, the default value and the two modifier lookups. The five mutators throw instead,
 * and the wrapper is the only state the view holds.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7.attributes;

import io.lumine.mythic.bukkit.adapters.attributes.ImmutableAttributeInstance;

import java.util.Collection;

import net.minecraft.world.entity.ai.attributes.AttributeModifiable;

import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.craftbukkit.v1_21_R7.attribute.CraftAttributeInstance;

/**
 * Read-only view of one attribute instance of an attribute supplier: values and modifiers are read
 * through the server's own Bukkit view of the instance, and every change throws
 * UnsupportedOperationException, so the supplier's defaults are never altered.
 */
public class ImmutableAttributeInstanceImpl implements ImmutableAttributeInstance {
    /**
     * Final and built once, so the view stays bound to the one server instance it was made for.
     */
    private final CraftAttributeInstance handle;

    public ImmutableAttributeInstanceImpl(AttributeModifiable instance, Attribute attribute) {
        this.handle = new CraftAttributeInstance(instance, attribute);
    }

    @Override
    public Attribute getAttribute() {
        return handle.getAttribute();
    }

    @Override
    public double getBaseValue() {
        return handle.getBaseValue();
    }

    @Override
    public void setBaseValue(double value) {
        // Throwing, rather than ignoring the call, tells the caller at once that the change did
        // not happen.
        throw new UnsupportedOperationException("Immutable attribute instance");
    }

    @Override
    public Collection<AttributeModifier> getModifiers() {
        return handle.getModifiers();
    }

    @Override
    public AttributeModifier getModifier(NamespacedKey key) {
        return handle.getModifier(key);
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
        // The value after modifiers are applied; getBaseValue gives the value before them.
        return handle.getValue();
    }

    @Override
    public double getDefaultValue() {
        // The attribute's own default, which does not depend on this instance's base value or
        // modifiers.
        return handle.getDefaultValue();
    }
}
