// Stand-in for the server API (ItemFactory): makes the right kind of ItemMeta for a material and
// compares metas (no meta counts as an empty one).
package io.lumine.stub.server;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class StubItemFactory implements ItemFactory {

    @Override
    public ItemMeta getItemMeta(Material material) {
        if (material == null || material.isAir() || !material.isItem()) {
            return null;
        }
        if (isLeather(material)) {
            return new StubLeatherArmorMeta();
        }
        if (material == Material.PLAYER_HEAD) {
            return new StubSkullMeta();
        }
        if (material == Material.POTION || material == Material.SPLASH_POTION || material == Material.LINGERING_POTION || material == Material.TIPPED_ARROW) {
            return new StubPotionMeta();
        }
        String name = material.name();
        if (name.endsWith("_HELMET") || name.endsWith("_CHESTPLATE") || name.endsWith("_LEGGINGS") || name.endsWith("_BOOTS")) {
            return new StubArmorMeta();
        }
        if (name.endsWith("_BANNER") || material == Material.SHIELD) {
            return new StubBannerMeta();
        }
        if (material == Material.COMPASS) {
            return new StubCompassMeta();
        }
        if (material == Material.ENCHANTED_BOOK) {
            return new StubEnchantmentStorageMeta();
        }
        if (material == Material.FIREWORK_ROCKET) {
            return new StubFireworkMeta();
        }
        if (material == Material.SPAWNER || material == Material.CHEST || material == Material.TRAPPED_CHEST || material == Material.BARREL
                || material == Material.DISPENSER || material == Material.DROPPER || material == Material.HOPPER || name.endsWith("SHULKER_BOX")
                || material == Material.TRIAL_SPAWNER) {
            return new StubBlockStateMeta(material);
        }
        // Every other material, books, maps and crossbows among them, gets a plain StubItemMeta
        // here, where the server returns a specific meta type such as BookMeta, MapMeta or
        // CrossbowMeta; asMetaFor falls back the same way.
        return new StubItemMeta();
    }

    private static boolean isLeather(Material material) {
        return material.name().startsWith("LEATHER_") && material != Material.LEATHER || material == Material.WOLF_ARMOR;
    }

    @Override
    public boolean isApplicable(ItemMeta meta, ItemStack stack) {
        return stack != null && isApplicable(meta, stack.getType());
    }

    @Override
    public boolean isApplicable(ItemMeta meta, Material material) {
        if (meta == null) {
            return true;
        }
        ItemMeta blank = getItemMeta(material);
        return blank != null && (meta.getClass() == StubItemMeta.class || meta.getClass() == blank.getClass());
    }

    @Override
    public boolean equals(ItemMeta meta1, ItemMeta meta2) {
        if (meta1 == meta2) {
            return true;
        }
        if (meta1 == null) {
            return ((StubItemMeta) meta2).isEmpty();
        }
        if (meta2 == null) {
            return ((StubItemMeta) meta1).isEmpty();
        }
        return meta1.equals(meta2);
    }

    @Override
    public ItemMeta asMetaFor(ItemMeta meta, ItemStack stack) {
        return asMetaFor(meta, stack.getType());
    }

    @Override
    public ItemMeta asMetaFor(ItemMeta meta, Material material) {
        ItemMeta blank = getItemMeta(material);
        if (meta == null || blank == null) {
            return blank;
        }
        if (blank.getClass() == meta.getClass()) {
            return meta;
        }
        StubItemMeta from = (StubItemMeta) meta;
        if (blank instanceof StubLeatherArmorMeta) {
            return new StubLeatherArmorMeta(from);
        }
        if (blank instanceof StubSkullMeta) {
            return new StubSkullMeta(from);
        }
        if (blank instanceof StubPotionMeta) {
            return new StubPotionMeta(from);
        }
        if (blank instanceof StubArmorMeta) {
            return new StubArmorMeta(from);
        }
        if (blank instanceof StubBannerMeta) {
            return new StubBannerMeta(from);
        }
        if (blank instanceof StubCompassMeta) {
            return new StubCompassMeta(from);
        }
        if (blank instanceof StubEnchantmentStorageMeta) {
            return new StubEnchantmentStorageMeta(from);
        }
        if (blank instanceof StubFireworkMeta) {
            return new StubFireworkMeta(from);
        }
        if (blank instanceof StubBlockStateMeta) {
            return new StubBlockStateMeta(from, material);
        }
        return new StubItemMeta(from);
    }

    @Override
    public Color getDefaultLeatherColor() {
        return StubLeatherArmorMeta.DEFAULT_LEATHER_COLOR;
    }
}
