// Stand-in for the server API (org.bukkit.inventory.meta.Damageable): the damage an item has taken.
package org.bukkit.inventory.meta;

public interface Damageable extends ItemMeta {

    boolean hasDamage();

    int getDamage();

    void setDamage(int damage);

    boolean hasMaxDamage();

    int getMaxDamage();

    void setMaxDamage(Integer maxDamage);

    @Override
    Damageable clone();
}
