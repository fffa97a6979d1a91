// Stand-in for the server API (ArmorMeta): an armour piece's trim, kept in the meta's extra data.
package io.lumine.stub.server;

import java.util.Map;

import org.bukkit.inventory.meta.ArmorMeta;

public class StubArmorMeta extends StubItemMeta implements ArmorMeta {

    public StubArmorMeta() {
    }

    public StubArmorMeta(StubItemMeta meta) {
        super(meta);
    }

    @Override
    public boolean hasTrim() {
        return extra.containsKey("trim");
    }

    @Override
    public org.bukkit.inventory.meta.trim.ArmorTrim getTrim() {
        return extra("trim");
    }

    @Override
    public void setTrim(org.bukkit.inventory.meta.trim.ArmorTrim trim) {
        extra("trim", trim);
    }

    @Override
    public StubArmorMeta clone() {
        return (StubArmorMeta) super.clone();
    }
}
