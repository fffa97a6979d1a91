// Stand-in for the server API (AttributeInstance implementation): a base value and a list of modifiers,
// summed in the three vanilla steps.
package io.lumine.stub.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;

public class StubAttributeInstance implements AttributeInstance {

    private final Attribute attribute;
    private double base;
    private final List<AttributeModifier> modifiers = new ArrayList<>();

    public StubAttributeInstance(Attribute attribute) {
        this(attribute, attribute.getDefaultValue());
    }

    public StubAttributeInstance(Attribute attribute, double base) {
        this.attribute = attribute;
        this.base = base;
    }

    /** A holder's attributes, made on first use. */
    public static class Map0 {
        private final Map<Attribute, StubAttributeInstance> map = new EnumMap<>(Attribute.class);

        public synchronized StubAttributeInstance get(Attribute attribute) {
            return attribute == null ? null : map.computeIfAbsent(attribute, StubAttributeInstance::new);
        }
    }

    @Override
    public Attribute getAttribute() {
        return attribute;
    }

    @Override
    public double getBaseValue() {
        return base;
    }

    @Override
    public void setBaseValue(double value) {
        this.base = value;
    }

    @Override
    public Collection<AttributeModifier> getModifiers() {
        return new ArrayList<>(modifiers);
    }

    @Override
    public AttributeModifier getModifier(NamespacedKey key) {
        for (AttributeModifier modifier : modifiers) {
            if (modifier.getKey().equals(key)) {
                return modifier;
            }
        }
        return null;
    }

    @Override
    public void addModifier(AttributeModifier modifier) {
        if (getModifier(modifier.getKey()) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        modifiers.add(modifier);
    }

    @Override
    public void addTransientModifier(AttributeModifier modifier) {
        // Transient modifiers are stored exactly like ordinary ones in this stub; the server keeps
        // them apart so that they are not saved with the holder.
        addModifier(modifier);
    }

    @Override
    public void removeModifier(AttributeModifier modifier) {
        modifiers.remove(modifier);
    }

    @Override
    public void removeModifier(NamespacedKey key) {
        modifiers.removeIf(m -> m.getKey().equals(key));
    }

    @Override
    public double getValue() {
        double value = base;
        for (AttributeModifier m : modifiers) {
            if (m.getOperation() == AttributeModifier.Operation.ADD_NUMBER) {
                value += m.getAmount();
            }
        }
        double result = value;
        for (AttributeModifier m : modifiers) {
            if (m.getOperation() == AttributeModifier.Operation.ADD_SCALAR) {
                result += value * m.getAmount();
            }
        }
        for (AttributeModifier m : modifiers) {
            if (m.getOperation() == AttributeModifier.Operation.MULTIPLY_SCALAR_1) {
                result *= 1 + m.getAmount();
            }
        }
        // The raw sum is returned as it is, while the server clamps an attribute's value to the
        // attribute's allowed range.
        return result;
    }

    @Override
    public double getDefaultValue() {
        return attribute.getDefaultValue();
    }
}
