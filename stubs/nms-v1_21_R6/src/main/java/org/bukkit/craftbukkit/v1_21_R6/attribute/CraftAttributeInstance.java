// Stand-in of the server's internals (v1_21_R6).
package org.bukkit.craftbukkit.v1_21_R6.attribute;

import java.util.Collection;
import net.minecraft.world.entity.ai.attributes.AttributeModifiable;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;

public class CraftAttributeInstance implements AttributeInstance {
    public CraftAttributeInstance(AttributeModifiable arg0, Attribute arg1) {
    }
    public Attribute getAttribute() {
        return null;
    }
    public double getBaseValue() {
        return 0.0D;
    }
    public void setBaseValue(double arg0) {
    }
    public Collection<AttributeModifier> getModifiers() {
        return null;
    }
    public AttributeModifier getModifier(NamespacedKey arg0) {
        return null;
    }
    public void addModifier(AttributeModifier arg0) {
    }
    public void addTransientModifier(AttributeModifier arg0) {
    }
    public void removeModifier(AttributeModifier arg0) {
    }
    public void removeModifier(NamespacedKey arg0) {
    }
    /**
     * Always 0 in this stub, whereas the Bukkit API's getValue gives the base value with every
     * modifier applied.
     */
    public double getValue() {
        return 0.0D;
    }
    public double getDefaultValue() {
        return 0.0D;
    }
}
