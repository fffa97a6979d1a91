/*
 * Translates pre-flattening item names with data values into current Bukkit materials. getMaterial
 * normalises the name and asks convert for a modern name, built from the colour and wood tables or
 * from fixed choices per data value. It returns the material Bukkit matches. When convert does not
 * know the name, or Bukkit cannot match the result, the legacy name itself is matched, which can
 * still give null.
 */
package io.lumine.mythic.core.items;

import java.util.Locale;

import org.bukkit.Material;

/**
 * Turns the pre-1.13 "NAME:data" item form into today's materials, e.g. WOOL:14 into RED_WOOL.
 * Names that need no data value are looked up as they are; null when nothing matches.
 */
public class LegacyItemConverter {

    /**
     * Indexed by the old colour data value, so WOOL:14 takes RED and becomes RED_WOOL.
     */
    private static final String[] COLORS = {
            "WHITE", "ORANGE", "MAGENTA", "LIGHT_BLUE", "YELLOW", "LIME", "PINK", "GRAY",
            "LIGHT_GRAY", "CYAN", "PURPLE", "BLUE", "BROWN", "GREEN", "RED", "BLACK"
    };

    /**
     * Indexed by the old wood data value; indexes 4 and 5 are reached only through LOG_2 and
     * LEAVES_2, or directly through WOOD, SAPLING and WOOD_STEP.
     */
    private static final String[] WOODS = { "OAK", "SPRUCE", "BIRCH", "JUNGLE", "ACACIA", "DARK_OAK" };

    private LegacyItemConverter() {
    }

    public static Material getMaterial(String name, byte data) {
        // The byte is widened with its sign, so a byte above 127 arrives negative and falls to the
        // default of each table.
        return getMaterial(name, (int) data);
    }

    public static Material getMaterial(String name, int data) {
        if (name == null) {
            return null;
        }
        final String legacy = name.trim().toUpperCase(Locale.ROOT);
        final String modern = convert(legacy, data);
        if (modern != null) {
            final Material material = Material.matchMaterial(modern);
            if (material != null) {
                return material;
            }
        }
        // Names that convert does not handle, such as DIAMOND_SWORD, and converted names that
        // Bukkit cannot match are looked up as written.
        return Material.matchMaterial(legacy);
    }

    private static String color(int data) {
        // Out-of-range data falls back to WHITE instead of failing.
        return data >= 0 && data < COLORS.length ? COLORS[data] : COLORS[0];
    }

    private static String dyeColor(int data) {
        // Dyes count the colours the other way round: INK_SACK:0 is black, INK_SACK:15 white.
        return data >= 0 && data < COLORS.length ? COLORS[15 - data] : COLORS[15];
    }

    /**
     * Out-of-range values fall back to OAK, so WOOD:7 becomes OAK_PLANKS.
     */
    private static String wood(int data) {
        return data >= 0 && data < WOODS.length ? WOODS[data] : WOODS[0];
    }

    private static String convert(String name, int data) {
        switch (name) {
            case "WOOL":
                return color(data) + "_WOOL";
            case "CARPET":
                return color(data) + "_CARPET";
            case "STAINED_GLASS":
                return color(data) + "_STAINED_GLASS";
            case "STAINED_GLASS_PANE":
                return color(data) + "_STAINED_GLASS_PANE";
            case "STAINED_CLAY":
            case "HARD_CLAY":
                // HARD_CLAY:0 is plain TERRACOTTA, but STAINED_CLAY:0 is WHITE_TERRACOTTA.
                return data == 0 && name.equals("HARD_CLAY") ? "TERRACOTTA" : color(data) + "_TERRACOTTA";
            case "CONCRETE":
                return color(data) + "_CONCRETE";
            case "CONCRETE_POWDER":
                return color(data) + "_CONCRETE_POWDER";
            case "BANNER":
                // Banners follow dye order, so BANNER:0 becomes BLACK_BANNER and BANNER:15 becomes
                // WHITE_BANNER.
                return dyeColor(data) + "_BANNER";
            case "BED":
                return color(data) + "_BED";
            case "INK_SACK":
                // Four data values map to their own named items, and the rest go through dyeColor,
                // so INK_SACK:1 becomes RED_DYE.
                return switch (data) {
                    case 0 -> "INK_SAC";
                    case 3 -> "COCOA_BEANS";
                    case 4 -> "LAPIS_LAZULI";
                    case 15 -> "BONE_MEAL";
                    default -> dyeColor(data) + "_DYE";
                };
            case "LOG":
                // Only the low two bits pick the wood, so LOG:5 becomes SPRUCE_LOG.
                return wood(data & 3) + "_LOG";
            case "LOG_2":
                // The low bit picks between ACACIA and DARK_OAK, so LOG_2:1 becomes DARK_OAK_LOG.
                return wood(4 + (data & 1)) + "_LOG";
            case "WOOD":
                return wood(data) + "_PLANKS";
            case "LEAVES":
                return wood(data & 3) + "_LEAVES";
            case "LEAVES_2":
                return wood(4 + (data & 1)) + "_LEAVES";
            case "SAPLING":
                return wood(data) + "_SAPLING";
            case "WOOD_STEP":
                return wood(data) + "_SLAB";
            case "SKULL_ITEM":
            case "SKULL":
                return switch (data) {
                    case 0 -> "SKELETON_SKULL";
                    case 1 -> "WITHER_SKELETON_SKULL";
                    case 2 -> "ZOMBIE_HEAD";
                    case 3 -> "PLAYER_HEAD";
                    case 4 -> "CREEPER_HEAD";
                    case 5 -> "DRAGON_HEAD";
                    default -> "SKELETON_SKULL";
                };
            case "STONE":
                return switch (data) {
                    case 1 -> "GRANITE";
                    case 2 -> "POLISHED_GRANITE";
                    case 3 -> "DIORITE";
                    case 4 -> "POLISHED_DIORITE";
                    case 5 -> "ANDESITE";
                    case 6 -> "POLISHED_ANDESITE";
                    default -> "STONE";
                };
            case "DIRT":
                return switch (data) {
                    case 1 -> "COARSE_DIRT";
                    case 2 -> "PODZOL";
                    default -> "DIRT";
                };
            case "SAND":
                return data == 1 ? "RED_SAND" : "SAND";
            case "SMOOTH_BRICK":
                return switch (data) {
                    case 1 -> "MOSSY_STONE_BRICKS";
                    case 2 -> "CRACKED_STONE_BRICKS";
                    case 3 -> "CHISELED_STONE_BRICKS";
                    default -> "STONE_BRICKS";
                };
            case "COAL":
                return data == 1 ? "CHARCOAL" : "COAL";
            case "GOLDEN_APPLE":
                return data == 1 ? "ENCHANTED_GOLDEN_APPLE" : "GOLDEN_APPLE";
            case "RAW_FISH":
                return switch (data) {
                    case 1 -> "SALMON";
                    case 2 -> "TROPICAL_FISH";
                    case 3 -> "PUFFERFISH";
                    default -> "COD";
                };
            case "MONSTER_EGG":
                // Every data value gives the same spawn egg.
                return "ZOMBIE_SPAWN_EGG";
            default:
                return null;
        }
    }
}
