// Stand-in of the server's internals (v1_20_R3).
package org.bukkit.craftbukkit.v1_20_R3.attribute;

import java.util.Collection;

import net.minecraft.world.entity.ai.attributes.AttributeInstance;

import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;

public class CraftAttributeInstance implements org.bukkit.attribute.AttributeInstance {
    /**
     * Ignores both arguments and keeps no state, so getters give null or 0 and every setter or
     * modifier call does nothing, unlike CraftBukkit's wrapper.
     */
    public CraftAttributeInstance(AttributeInstance handle, Attribute attribute) {
    }

    @Override
    public Attribute getAttribute() {
        return null;
    }

    @Override
    public double getBaseValue() {
        return 0;
    }

    @Override
    public void setBaseValue(double value) {
    }

    @Override
    public Collection<AttributeModifier> getModifiers() {
        return null;
    }

    @Override
    public AttributeModifier getModifier(NamespacedKey key) {
        return null;
    }

    @Override
    public void addModifier(AttributeModifier modifier) {
    }

    @Override
    public void addTransientModifier(AttributeModifier modifier) {
    }

    @Override
    public void removeModifier(AttributeModifier modifier) {
    }

    @Override
    public void removeModifier(NamespacedKey key) {
    }

    @Override
    public double getValue() {
        return 0;
    }

    @Override
    public double getDefaultValue() {
        return 0;
    }
}
