// Stand-in for the server API (org.bukkit.enchantments.Enchantment): the enchantments by key, with
// their level range and (by a plain name heuristic) the items they apply to.
package org.bukkit.enchantments;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;

public class Enchantment implements Keyed {

    private static final Map<NamespacedKey, Enchantment> BY_KEY = new LinkedHashMap<>();
    private static final Set<String> PROTECTIONS = Set.of("protection", "fire_protection", "blast_protection", "projectile_protection");
    private static final Set<String> DAMAGE = Set.of("sharpness", "smite", "bane_of_arthropods", "density", "breach");

    public static final Enchantment AQUA_AFFINITY = register("aqua_affinity", 1, "_HELMET");
    public static final Enchantment BANE_OF_ARTHROPODS = register("bane_of_arthropods", 5, "_SWORD _AXE MACE");
    public static final Enchantment BINDING_CURSE = register("binding_curse", 1, "_HELMET _CHESTPLATE _LEGGINGS _BOOTS ELYTRA PLAYER_HEAD ZOMBIE_HEAD CARVED_PUMPKIN");
    public static final Enchantment BLAST_PROTECTION = register("blast_protection", 4, "_HELMET _CHESTPLATE _LEGGINGS _BOOTS");
    public static final Enchantment BREACH = register("breach", 4, "MACE");
    public static final Enchantment CHANNELING = register("channeling", 1, "TRIDENT");
    public static final Enchantment DENSITY = register("density", 5, "MACE");
    public static final Enchantment DEPTH_STRIDER = register("depth_strider", 3, "_BOOTS");
    public static final Enchantment EFFICIENCY = register("efficiency", 5, "_PICKAXE _SHOVEL _AXE _HOE SHEARS");
    public static final Enchantment FEATHER_FALLING = register("feather_falling", 4, "_BOOTS");
    public static final Enchantment FIRE_ASPECT = register("fire_aspect", 2, "_SWORD MACE");
    public static final Enchantment FIRE_PROTECTION = register("fire_protection", 4, "_HELMET _CHESTPLATE _LEGGINGS _BOOTS");
    public static final Enchantment FLAME = register("flame", 1, "BOW");
    public static final Enchantment FORTUNE = register("fortune", 3, "_PICKAXE _SHOVEL _AXE _HOE");
    public static final Enchantment FROST_WALKER = register("frost_walker", 2, "_BOOTS");
    public static final Enchantment IMPALING = register("impaling", 5, "TRIDENT");
    public static final Enchantment INFINITY = register("infinity", 1, "BOW");
    public static final Enchantment KNOCKBACK = register("knockback", 2, "_SWORD");
    public static final Enchantment LOOTING = register("looting", 3, "_SWORD");
    public static final Enchantment LOYALTY = register("loyalty", 3, "TRIDENT");
    public static final Enchantment LUCK_OF_THE_SEA = register("luck_of_the_sea", 3, "FISHING_ROD");
    public static final Enchantment LURE = register("lure", 3, "FISHING_ROD");
    public static final Enchantment MENDING = register("mending", 1, "*");
    public static final Enchantment MULTISHOT = register("multishot", 1, "CROSSBOW");
    public static final Enchantment PIERCING = register("piercing", 4, "CROSSBOW");
    public static final Enchantment POWER = register("power", 5, "BOW");
    public static final Enchantment PROJECTILE_PROTECTION = register("projectile_protection", 4, "_HELMET _CHESTPLATE _LEGGINGS _BOOTS");
    public static final Enchantment PROTECTION = register("protection", 4, "_HELMET _CHESTPLATE _LEGGINGS _BOOTS");
    public static final Enchantment PUNCH = register("punch", 2, "BOW");
    public static final Enchantment QUICK_CHARGE = register("quick_charge", 3, "CROSSBOW");
    public static final Enchantment RESPIRATION = register("respiration", 3, "_HELMET");
    public static final Enchantment RIPTIDE = register("riptide", 3, "TRIDENT");
    public static final Enchantment SHARPNESS = register("sharpness", 5, "_SWORD _AXE");
    public static final Enchantment SILK_TOUCH = register("silk_touch", 1, "_PICKAXE _SHOVEL _AXE _HOE SHEARS");
    public static final Enchantment SMITE = register("smite", 5, "_SWORD _AXE MACE");
    public static final Enchantment SOUL_SPEED = register("soul_speed", 3, "_BOOTS");
    public static final Enchantment SWEEPING_EDGE = register("sweeping_edge", 3, "_SWORD");
    public static final Enchantment SWIFT_SNEAK = register("swift_sneak", 3, "_LEGGINGS");
    public static final Enchantment THORNS = register("thorns", 3, "_HELMET _CHESTPLATE _LEGGINGS _BOOTS");
    public static final Enchantment UNBREAKING = register("unbreaking", 3, "*");
    public static final Enchantment VANISHING_CURSE = register("vanishing_curse", 1, "*");
    public static final Enchantment WIND_BURST = register("wind_burst", 3, "MACE");

    private final NamespacedKey key;
    private final int maxLevel;
    private final String[] targets;

    protected Enchantment(NamespacedKey key, int maxLevel, String targets) {
        this.key = key;
        this.maxLevel = maxLevel;
        this.targets = targets.split(" ");
    }

    private static Enchantment register(String key, int maxLevel, String targets) {
        Enchantment enchantment = new Enchantment(NamespacedKey.minecraft(key), maxLevel, targets);
        BY_KEY.put(enchantment.getKey(), enchantment);
        return enchantment;
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    public String getName() {
        // Gives the upper-cased key, such as SHARPNESS. The server's own implementation instead
        // maps vanilla keys to the older constant names, such as DAMAGE_ALL for sharpness.
        return key.getKey().toUpperCase(Locale.ROOT);
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public int getStartLevel() {
        return 1;
    }

    public boolean isCursed() {
        return this == BINDING_CURSE || this == VANISHING_CURSE;
    }

    public boolean isTreasure() {
        return isCursed() || this == MENDING || this == FROST_WALKER || this == SOUL_SPEED || this == SWIFT_SNEAK || this == WIND_BURST;
    }

    public boolean conflictsWith(Enchantment other) {
        if (other == this) {
            return false;
        }
        String a = key.getKey();
        String b = other.getKey().getKey();
        return PROTECTIONS.contains(a) && PROTECTIONS.contains(b)
                || DAMAGE.contains(a) && DAMAGE.contains(b)
                || (a.equals("silk_touch") && b.equals("fortune")) || (a.equals("fortune") && b.equals("silk_touch"))
                || (a.equals("infinity") && b.equals("mending")) || (a.equals("mending") && b.equals("infinity"))
                || (a.equals("multishot") && b.equals("piercing")) || (a.equals("piercing") && b.equals("multishot"))
                || (a.equals("depth_strider") && b.equals("frost_walker")) || (a.equals("frost_walker") && b.equals("depth_strider"))
                || (a.equals("riptide") && (b.equals("loyalty") || b.equals("channeling")))
                || (b.equals("riptide") && (a.equals("loyalty") || a.equals("channeling")));
    }

    public boolean canEnchantItem(ItemStack item) {
        Material type = item.getType();
        if (type == Material.BOOK || type == Material.ENCHANTED_BOOK) {
            return true;
        }
        String name = type.name();
        for (String target : targets) {
            // The stub picks items by material name rather than by the game's item tags. A target
            // that starts with an underscore must end the name: _SWORD matches DIAMOND_SWORD. The
            // target * matches any item whose max durability is above 0. Any other target must
            // equal the name exactly, such as MACE.
            if (target.equals("*") ? type.getMaxDurability() > 0 : target.startsWith("_") ? name.endsWith(target) : name.equals(target)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Enchantment && key.equals(((Enchantment) obj).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "Enchantment[" + key + ", " + getName() + "]";
    }

    public static Enchantment getByKey(NamespacedKey key) {
        return key == null ? null : BY_KEY.get(key);
    }

    public static Enchantment getByName(String name) {
        return name == null ? null : BY_KEY.get(NamespacedKey.minecraft(name.toLowerCase(Locale.ROOT)));
    }

    public static Enchantment[] values() {
        List<Enchantment> list = new ArrayList<>(BY_KEY.values());
        return list.toArray(new Enchantment[0]);
    }
}
