// Stand-in for the server API (org.bukkit.inventory.meta.ArmorMeta): an armour piece's trim.
package org.bukkit.inventory.meta;

import org.bukkit.inventory.meta.trim.ArmorTrim;

public interface ArmorMeta extends ItemMeta {

    boolean hasTrim();

    ArmorTrim getTrim();

    void setTrim(ArmorTrim trim);

    @Override
    ArmorMeta clone();
}
