// Stand-in for the server API (org.bukkit.inventory.ItemType): the item form of a material.
package org.bukkit.inventory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public interface ItemType extends Keyed {

    static ItemType of(Material material) {
        return Holder.TYPES.computeIfAbsent(material, m -> new ItemType() {
            @Override
            public NamespacedKey getKey() {
                return m.getKey();
            }

            @Override
            public Material asMaterial() {
                return m;
            }

            @Override
            public String toString() {
                return m.getKey().asString();
            }
        });
    }

    Material asMaterial();

    default ItemStack createItemStack() {
        return new ItemStack(asMaterial());
    }

    default ItemStack createItemStack(int amount) {
        return new ItemStack(asMaterial(), amount);
    }

    default int getMaxStackSize() {
        return asMaterial().getMaxStackSize();
    }

    default short getMaxDurability() {
        return asMaterial().getMaxDurability();
    }

    final class Holder {
        private static final Map<Material, ItemType> TYPES = new ConcurrentHashMap<>();

        private Holder() {
        }
    }
}
