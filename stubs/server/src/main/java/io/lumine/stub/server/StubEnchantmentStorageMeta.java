// Stand-in for the server API (EnchantmentStorageMeta): an enchanted book's stored enchantments, kept in the meta's extra data.
package io.lumine.stub.server;

import java.util.Map;

import org.bukkit.inventory.meta.EnchantmentStorageMeta;

public class StubEnchantmentStorageMeta extends StubItemMeta implements EnchantmentStorageMeta {

    public StubEnchantmentStorageMeta() {
    }

    public StubEnchantmentStorageMeta(StubItemMeta meta) {
        super(meta);
    }

    private Map<org.bukkit.enchantments.Enchantment, Integer> stored() {
        Map<org.bukkit.enchantments.Enchantment, Integer> map = extra("storedEnchants");
        if (map == null) {
            map = new java.util.LinkedHashMap<>();
            extra.put("storedEnchants", map);
        }
        return map;
    }

    @Override
    public boolean hasStoredEnchants() {
        Map<?, ?> map = extra("storedEnchants");
        return map != null && !map.isEmpty();
    }

    @Override
    public boolean hasStoredEnchant(org.bukkit.enchantments.Enchantment ench) {
        return hasStoredEnchants() && stored().containsKey(ench);
    }

    @Override
    public int getStoredEnchantLevel(org.bukkit.enchantments.Enchantment ench) {
        return hasStoredEnchants() ? stored().getOrDefault(ench, 0) : 0;
    }

    @Override
    public Map<org.bukkit.enchantments.Enchantment, Integer> getStoredEnchants() {
        return hasStoredEnchants() ? java.util.Collections.unmodifiableMap(new java.util.LinkedHashMap<>(stored())) : java.util.Collections.emptyMap();
    }

    @Override
    public boolean addStoredEnchant(org.bukkit.enchantments.Enchantment ench, int level, boolean ignoreLevelRestriction) {
        if (!ignoreLevelRestriction && (level < 1 || level > ench.getMaxLevel())) {
            return false;
        }
        Integer old = stored().put(ench, level);
        return old == null || old != level;
    }

    @Override
    public boolean removeStoredEnchant(org.bukkit.enchantments.Enchantment ench) {
        boolean removed = hasStoredEnchants() && stored().remove(ench) != null;
        if (!hasStoredEnchants()) {
            extra.remove("storedEnchants");
        }
        return removed;
    }

    @Override
    public StubEnchantmentStorageMeta clone() {
        return (StubEnchantmentStorageMeta) super.clone();
    }
}
