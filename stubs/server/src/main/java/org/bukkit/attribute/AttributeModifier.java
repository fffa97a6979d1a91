// Stand-in for the server API (org.bukkit.attribute.AttributeModifier): a named amount added to an
// attribute by one of three operations, optionally only in one equipment slot.
package org.bukkit.attribute;

import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.EquipmentSlot;

public class AttributeModifier implements Keyed {

    private final UUID uuid;
    private final NamespacedKey key;
    private final String name;
    private final double amount;
    private final Operation operation;
    private final EquipmentSlot slot;

    public AttributeModifier(String name, double amount, Operation operation) {
        this(UUID.randomUUID(), name, amount, operation);
    }

    public AttributeModifier(UUID uuid, String name, double amount, Operation operation) {
        this(uuid, name, amount, operation, null);
    }

    public AttributeModifier(UUID uuid, String name, double amount, Operation operation, EquipmentSlot slot) {
        this.uuid = uuid;
        this.name = name;
        this.key = NamespacedKey.minecraft(uuid.toString());
        this.amount = amount;
        this.operation = operation;
        this.slot = slot;
    }

    public AttributeModifier(NamespacedKey key, double amount, Operation operation) {
        this(key, amount, operation, null);
    }

    public AttributeModifier(NamespacedKey key, double amount, Operation operation, EquipmentSlot slot) {
        // This stub derives the id by hashing the key's text, so every key yields one. Bukkit
        // instead parses the key's own part as a UUID, which fails for keys that are not UUIDs.
        this.uuid = UUID.nameUUIDFromBytes(key.asString().getBytes());
        this.name = key.getKey();
        this.key = key;
        this.amount = amount;
        this.operation = operation;
        this.slot = slot;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public double getAmount() {
        return amount;
    }

    public Operation getOperation() {
        return operation;
    }

    public EquipmentSlot getSlot() {
        return slot;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AttributeModifier)) {
            return false;
        }
        AttributeModifier other = (AttributeModifier) obj;
        return key.equals(other.key) && amount == other.amount && operation == other.operation && slot == other.slot;
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, amount, operation, slot);
    }

    @Override
    public String toString() {
        return "AttributeModifier{key=" + key + ", name=" + name + ", amount=" + amount + ", operation=" + operation + ", slot=" + slot + "}";
    }

    public enum Operation {
        ADD_NUMBER,
        ADD_SCALAR,
        MULTIPLY_SCALAR_1;

        public String toString0() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
