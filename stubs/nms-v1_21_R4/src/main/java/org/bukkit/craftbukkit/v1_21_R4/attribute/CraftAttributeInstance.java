// Stand-in of the server's internals (v1_21_R4).
package org.bukkit.craftbukkit.v1_21_R4.attribute;

import java.util.Collection;

import net.minecraft.world.entity.ai.attributes.AttributeModifiable;

public class CraftAttributeInstance implements org.bukkit.attribute.AttributeInstance {
    /**
     * Discards the handle and attribute, whereas CraftBukkit's instance wraps the handle and reads
     * and changes it, so here every getter gives null or 0.0 and every setter does nothing.
     */
    public CraftAttributeInstance(AttributeModifiable handle, org.bukkit.attribute.Attribute attribute) {
    }

    public org.bukkit.attribute.Attribute getAttribute() {
        return null;
    }

    public double getBaseValue() {
        return 0.0D;
    }

    public void setBaseValue(double value) {
    }

    public Collection<org.bukkit.attribute.AttributeModifier> getModifiers() {
        return null;
    }

    public org.bukkit.attribute.AttributeModifier getModifier(org.bukkit.NamespacedKey key) {
        return null;
    }

    public void addModifier(org.bukkit.attribute.AttributeModifier modifier) {
    }

    public void addTransientModifier(org.bukkit.attribute.AttributeModifier modifier) {
    }

    public void removeModifier(org.bukkit.attribute.AttributeModifier modifier) {
    }

    public void removeModifier(org.bukkit.NamespacedKey key) {
    }

    public double getValue() {
        return 0.0D;
    }

    public double getDefaultValue() {
        return 0.0D;
    }
}
