// Stand-in for the server API (org.bukkit.inventory.meta.components.EquippableComponent): how an item is worn.
package org.bukkit.inventory.meta.components;

import java.util.Collection;

import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.EquipmentSlot;

public interface EquippableComponent {

    EquipmentSlot getSlot();

    void setSlot(EquipmentSlot slot);

    Sound getEquipSound();

    void setEquipSound(Sound sound);

    NamespacedKey getModel();

    void setModel(NamespacedKey key);

    NamespacedKey getCameraOverlay();

    void setCameraOverlay(NamespacedKey key);

    Collection<EntityType> getAllowedEntities();

    void setAllowedEntities(EntityType entities);

    void setAllowedEntities(Collection<EntityType> entities);

    boolean isDispensable();

    void setDispensable(boolean dispensable);

    boolean isSwappable();

    void setSwappable(boolean swappable);

    boolean isDamageOnHurt();

    void setDamageOnHurt(boolean damage);
}
