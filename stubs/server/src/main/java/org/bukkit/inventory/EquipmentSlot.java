// Stand-in for the server API (org.bukkit.inventory.EquipmentSlot): the hands and armour slots.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND,
    OFF_HAND,
    FEET,
    LEGS,
    CHEST,
    HEAD,
    BODY,
    SADDLE;

    public boolean isHand() {
        return this == HAND || this == OFF_HAND;
    }

    public boolean isArmor() {
        return this == FEET || this == LEGS || this == CHEST || this == HEAD || this == BODY;
    }

    public EquipmentSlot getOppositeHand() {
        switch (this) {
            case HAND: return OFF_HAND;
            case OFF_HAND: return HAND;
            default: throw new IllegalArgumentException("Unable to determine an opposite hand for equipment slot: " + name());
        }
    }
}
