package io.lumine.mythic.api.adapters;

import io.lumine.mythic.bukkit.utils.numbers.RandomDouble;
import io.lumine.mythic.core.drops.EquipSlot;

import java.util.UUID;

import org.bukkit.NamespacedKey;

/**
 * An attribute modifier to put on an item: the attribute's key, the modifier's id, the slot it
 * works in (null or NONE for any slot), its amount (rolled when applied) and the operation.
 */
public record AbstractAttributeModifier(NamespacedKey key, UUID uniqueId, EquipSlot slot, RandomDouble value, Operation operation) {

    /**
     * Gets a new random UUID on every call, so modifiers built this way never share an id with one
     * given explicitly.
     */
    public AbstractAttributeModifier(NamespacedKey key, EquipSlot slot, RandomDouble value, Operation operation) {
        this(key, UUID.randomUUID(), slot, value, operation);
    }

    /**
     * The operations in the order of the server's modifier operations, so getOperation() is the
     * index of the matching one.
     */
    public enum Operation {
        /**
         * The numbers must stay 0, 1, 2 in declaration order, since getOperation is used as an
         * index.
         */
        ADD_NUMBER(0),
        ADD_SCALAR(1),
        MULTIPLY_SCALAR_1(2);

        private final int operation;

        Operation(int operation) {
            this.operation = operation;
        }

        public int getOperation() {
            return operation;
        }

        /**
         * Reads "ADD", "ADD_NUMBER", "ADD_SCALAR", "MULTIPLY"... ignoring case; null when unknown.
         */
        public static Operation get(String name) {
            if (name == null) {
                return null;
            }
            // Several aliases map to each operation; an unknown name gives null, not an exception.
            switch (name.toUpperCase()) {
                case "ADD", "ADD_NUMBER", "ADD_VALUE":
                    return ADD_NUMBER;
                case "ADD_SCALAR", "ADD_MULTIPLIED_BASE", "ADD_PERCENT":
                    return ADD_SCALAR;
                case "MULTIPLY", "MULTIPLY_SCALAR_1", "ADD_MULTIPLIED_TOTAL", "MULTIPLY_PERCENT":
                    return MULTIPLY_SCALAR_1;
                default:
                    return null;
            }
        }
    }
}
