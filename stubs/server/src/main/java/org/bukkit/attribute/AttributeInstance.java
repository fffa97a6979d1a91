// Stand-in for the server API (org.bukkit.attribute.AttributeInstance): one attribute of one holder, its
// base value and its modifiers.
package org.bukkit.attribute;

import java.util.Collection;

public interface AttributeInstance {

    Attribute getAttribute();

    double getBaseValue();

    void setBaseValue(double value);

    Collection<AttributeModifier> getModifiers();

    AttributeModifier getModifier(org.bukkit.NamespacedKey key);

    void addModifier(AttributeModifier modifier);

    void addTransientModifier(AttributeModifier modifier);

    void removeModifier(AttributeModifier modifier);

    void removeModifier(org.bukkit.NamespacedKey key);

    double getValue();

    double getDefaultValue();
}
