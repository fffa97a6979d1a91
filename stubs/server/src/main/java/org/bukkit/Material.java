// Stand-in for the server API (org.bukkit.Material): the block and item types, with plain
// heuristics for which are blocks, items, air and solid.
package org.bukkit;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.block.data.BlockData;

public enum Material implements Keyed {
    AIR('L'),
    CAVE_AIR('L'),
    VOID_AIR('L'),
    WATER('L'),
    LAVA('L'),
    FIRE('L'),
    SOUL_FIRE('L'),
    NETHER_PORTAL('L'),
    END_PORTAL('L'),
    END_GATEWAY('L'),
    MOVING_PISTON('L'),
    PISTON_HEAD('L'),
    BUBBLE_COLUMN('L'),
    REDSTONE_WIRE('L'),
    TRIPWIRE('L'),
    CARROTS('L'),
    POTATOES('L'),
    BEETROOTS('L'),
    ATTACHED_MELON_STEM('L'),
    MELON_STEM('L'),
    PUMPKIN_STEM('L'),
    ATTACHED_PUMPKIN_STEM('L'),
    COCOA('L'),
    SWEET_BERRY_BUSH('L'),
    TALL_SEAGRASS('L'),
    WATER_CAULDRON('L'),
    LAVA_CAULDRON('L'),
    POWDER_SNOW_CAULDRON('L'),
    STRUCTURE_VOID('N'),
    LIGHT('N'),
    ANVIL('B'),
    BARRIER('B'),
    BEDROCK('B'),
    CACTUS('B'),
    CAKE('B'),
    CAULDRON('B'),
    CHEST('B'),
    DISPENSER('B'),
    DROPPER('B'),
    ENDER_CHEST('B'),
    HAY_BLOCK('B'),
    HOPPER('B'),
    NOTE_BLOCK('B'),
    PISTON('B'),
    SHULKER_BOX('B'),
    SLIME_BLOCK('B'),
    SMITHING_TABLE('B'),
    SPAWNER('B'),
    STONE('B'),
    STONE_SLAB('B'),
    TARGET('B'),
    GRASS_BLOCK('B'),
    GLASS_PANE('B'),
    DIRT('B'),
    COARSE_DIRT('B'),
    PODZOL('B'),
    MYCELIUM('B'),
    FARMLAND('B'),
    DIRT_PATH('B'),
    SAND('B'),
    RED_SAND('B'),
    GRAVEL('B'),
    CLAY('B'),
    COBBLESTONE('B'),
    MOSSY_COBBLESTONE('B'),
    STONE_BRICKS('B'),
    MOSSY_STONE_BRICKS('B'),
    CRACKED_STONE_BRICKS('B'),
    GRANITE('B'),
    DIORITE('B'),
    ANDESITE('B'),
    DEEPSLATE('B'),
    COBBLED_DEEPSLATE('B'),
    TUFF('B'),
    CALCITE('B'),
    SANDSTONE('B'),
    RED_SANDSTONE('B'),
    SMOOTH_STONE('B'),
    BRICKS('B'),
    OAK_LOG('B'),
    SPRUCE_LOG('B'),
    BIRCH_LOG('B'),
    JUNGLE_LOG('B'),
    ACACIA_LOG('B'),
    DARK_OAK_LOG('B'),
    MANGROVE_LOG('B'),
    CHERRY_LOG('B'),
    OAK_PLANKS('B'),
    SPRUCE_PLANKS('B'),
    BIRCH_PLANKS('B'),
    JUNGLE_PLANKS('B'),
    ACACIA_PLANKS('B'),
    DARK_OAK_PLANKS('B'),
    MANGROVE_PLANKS('B'),
    CHERRY_PLANKS('B'),
    BAMBOO_PLANKS('B'),
    CRIMSON_PLANKS('B'),
    WARPED_PLANKS('B'),
    OAK_LEAVES('B'),
    SPRUCE_LEAVES('B'),
    BIRCH_LEAVES('B'),
    JUNGLE_LEAVES('B'),
    ACACIA_LEAVES('B'),
    DARK_OAK_LEAVES('B'),
    OAK_SLAB('B'),
    OAK_STAIRS('B'),
    COBBLESTONE_STAIRS('B'),
    STONE_STAIRS('B'),
    OAK_FENCE('B'),
    OAK_FENCE_GATE('B'),
    COBBLESTONE_WALL('B'),
    OAK_DOOR('B'),
    IRON_DOOR('B'),
    OAK_TRAPDOOR('B'),
    IRON_TRAPDOOR('B'),
    IRON_BARS('B'),
    GLASS('B'),
    WHITE_STAINED_GLASS('B'),
    BLACK_STAINED_GLASS('B'),
    WHITE_STAINED_GLASS_PANE('B'),
    GRAY_STAINED_GLASS_PANE('B'),
    BLACK_STAINED_GLASS_PANE('B'),
    LIGHT_GRAY_STAINED_GLASS_PANE('B'),
    RED_STAINED_GLASS_PANE('B'),
    LIME_STAINED_GLASS_PANE('B'),
    GREEN_STAINED_GLASS_PANE('B'),
    YELLOW_STAINED_GLASS_PANE('B'),
    ORANGE_STAINED_GLASS_PANE('B'),
    BLUE_STAINED_GLASS_PANE('B'),
    LIGHT_BLUE_STAINED_GLASS_PANE('B'),
    CYAN_STAINED_GLASS_PANE('B'),
    PURPLE_STAINED_GLASS_PANE('B'),
    MAGENTA_STAINED_GLASS_PANE('B'),
    PINK_STAINED_GLASS_PANE('B'),
    BROWN_STAINED_GLASS_PANE('B'),
    WHITE_WOOL('B'),
    ORANGE_WOOL('B'),
    MAGENTA_WOOL('B'),
    LIGHT_BLUE_WOOL('B'),
    YELLOW_WOOL('B'),
    LIME_WOOL('B'),
    PINK_WOOL('B'),
    GRAY_WOOL('B'),
    LIGHT_GRAY_WOOL('B'),
    CYAN_WOOL('B'),
    PURPLE_WOOL('B'),
    BLUE_WOOL('B'),
    BROWN_WOOL('B'),
    GREEN_WOOL('B'),
    RED_WOOL('B'),
    BLACK_WOOL('B'),
    WHITE_CONCRETE('B'),
    BLACK_CONCRETE('B'),
    RED_CONCRETE('B'),
    WHITE_TERRACOTTA('B'),
    TERRACOTTA('B'),
    WHITE_BED('B'),
    RED_BED('B'),
    COAL_ORE('B'),
    IRON_ORE('B'),
    GOLD_ORE('B'),
    DIAMOND_ORE('B'),
    EMERALD_ORE('B'),
    LAPIS_ORE('B'),
    REDSTONE_ORE('B'),
    COPPER_ORE('B'),
    DEEPSLATE_DIAMOND_ORE('B'),
    COAL_BLOCK('B'),
    IRON_BLOCK('B'),
    GOLD_BLOCK('B'),
    DIAMOND_BLOCK('B'),
    EMERALD_BLOCK('B'),
    LAPIS_BLOCK('B'),
    REDSTONE_BLOCK('B'),
    NETHERITE_BLOCK('B'),
    COPPER_BLOCK('B'),
    AMETHYST_BLOCK('B'),
    QUARTZ_BLOCK('B'),
    NETHERRACK('B'),
    NETHER_BRICKS('B'),
    SOUL_SAND('B'),
    SOUL_SOIL('B'),
    GLOWSTONE('B'),
    MAGMA_BLOCK('B'),
    BASALT('B'),
    BLACKSTONE('B'),
    OBSIDIAN('B'),
    CRYING_OBSIDIAN('B'),
    END_STONE('B'),
    END_STONE_BRICKS('B'),
    PURPUR_BLOCK('B'),
    PRISMARINE('B'),
    SEA_LANTERN('B'),
    ICE('B'),
    PACKED_ICE('B'),
    BLUE_ICE('B'),
    SNOW_BLOCK('B'),
    PUMPKIN('B'),
    CARVED_PUMPKIN('B'),
    JACK_O_LANTERN('B'),
    MELON('B'),
    SPONGE('B'),
    WET_SPONGE('B'),
    BOOKSHELF('B'),
    CRAFTING_TABLE('B'),
    FURNACE('B'),
    BLAST_FURNACE('B'),
    SMOKER('B'),
    BARREL('B'),
    ENCHANTING_TABLE('B'),
    BEACON('B'),
    LODESTONE('B'),
    RESPAWN_ANCHOR('B'),
    TNT('B'),
    OBSERVER('B'),
    STICKY_PISTON('B'),
    REDSTONE_LAMP('B'),
    JUKEBOX('B'),
    COMMAND_BLOCK('B'),
    STRUCTURE_BLOCK('B'),
    LECTERN('B'),
    BEEHIVE('B'),
    BEE_NEST('B'),
    HONEY_BLOCK('B'),
    SCULK('B'),
    SCULK_SENSOR('B'),
    SCULK_SHRIEKER('B'),
    SCULK_CATALYST('B'),
    MUD('B'),
    PACKED_MUD('B'),
    MUD_BRICKS('B'),
    GRINDSTONE('B'),
    STONECUTTER('B'),
    LOOM('B'),
    CARTOGRAPHY_TABLE('B'),
    FLETCHING_TABLE('B'),
    BELL('B'),
    CONDUIT('B'),
    DECORATED_POT('B'),
    TRIAL_SPAWNER('B'),
    VAULT('B'),
    CRAFTER('B'),
    TRAPPED_CHEST('B'),
    DAYLIGHT_DETECTOR('B'),
    PLAYER_HEAD('B'),
    ZOMBIE_HEAD('B'),
    SKELETON_SKULL('B'),
    WITHER_SKELETON_SKULL('B'),
    CREEPER_HEAD('B'),
    DRAGON_HEAD('B'),
    PIGLIN_HEAD('B'),
    LADDER('N'),
    END_ROD('N'),
    TORCH('N'),
    WALL_TORCH('N'),
    SOUL_TORCH('N'),
    REDSTONE_TORCH('N'),
    LANTERN('N'),
    SOUL_LANTERN('N'),
    CHAIN('N'),
    OAK_SIGN('N'),
    OAK_WALL_SIGN('N'),
    OAK_SAPLING('N'),
    SHORT_GRASS('N'),
    TALL_GRASS('N'),
    FERN('N'),
    LARGE_FERN('N'),
    DEAD_BUSH('N'),
    DANDELION('N'),
    POPPY('N'),
    BLUE_ORCHID('N'),
    ALLIUM('N'),
    AZURE_BLUET('N'),
    RED_TULIP('N'),
    ORANGE_TULIP('N'),
    WHITE_TULIP('N'),
    PINK_TULIP('N'),
    OXEYE_DAISY('N'),
    CORNFLOWER('N'),
    LILY_OF_THE_VALLEY('N'),
    WITHER_ROSE('N'),
    SUNFLOWER('N'),
    LILAC('N'),
    ROSE_BUSH('N'),
    PEONY('N'),
    BROWN_MUSHROOM('N'),
    RED_MUSHROOM('N'),
    SUGAR_CANE('N'),
    VINE('N'),
    LILY_PAD('N'),
    SNOW('N'),
    COBWEB('N'),
    RAIL('N'),
    POWERED_RAIL('N'),
    DETECTOR_RAIL('N'),
    ACTIVATOR_RAIL('N'),
    LEVER('N'),
    STONE_BUTTON('N'),
    OAK_BUTTON('N'),
    STONE_PRESSURE_PLATE('N'),
    OAK_PRESSURE_PLATE('N'),
    TRIPWIRE_HOOK('N'),
    REPEATER('N'),
    COMPARATOR('N'),
    FLOWER_POT('N'),
    KELP('N'),
    SEAGRASS('N'),
    SCULK_VEIN('N'),
    GLOW_LICHEN('N'),
    HANGING_ROOTS('N'),
    MOSS_CARPET('N'),
    WHITE_CARPET('N'),
    RED_CARPET('N'),
    SCAFFOLDING('N'),
    APPLE('I'),
    ARMOR_STAND('I'),
    AXOLOTL_BUCKET('I'),
    BAMBOO_CHEST_RAFT('I'),
    BEETROOT_SEEDS('I'),
    BLAZE_ROD('I'),
    BONE('I'),
    BONE_MEAL('I'),
    BOW('I'),
    CLOCK('I'),
    COD('I'),
    COD_BUCKET('I'),
    COMPASS('I'),
    COOKED_BEEF('I'),
    DIAMOND_SWORD('I'),
    EGG('I'),
    ELYTRA('I'),
    ENCHANTED_BOOK('I'),
    ENCHANTED_GOLDEN_APPLE('I'),
    ENDER_EYE('I'),
    ENDER_PEARL('I'),
    END_CRYSTAL('I'),
    EXPERIENCE_BOTTLE('I'),
    FEATHER('I'),
    GLOWSTONE_DUST('I'),
    GOLDEN_APPLE('I'),
    GOLDEN_BOOTS('I'),
    GOLDEN_CARROT('I'),
    GOLDEN_SWORD('I'),
    GRAY_DYE('I'),
    IRON_CHESTPLATE('I'),
    IRON_INGOT('I'),
    IRON_SWORD('I'),
    ITEM_FRAME('I'),
    LEAD('I'),
    LIME_DYE('I'),
    MAP('I'),
    MELON_SEEDS('I'),
    NAME_TAG('I'),
    NETHERITE_SWORD('I'),
    OAK_BOAT('I'),
    PAINTING('I'),
    PAPER('I'),
    PIG_SPAWN_EGG('I'),
    POTION('I'),
    PUFFERFISH_BUCKET('I'),
    PUMPKIN_SEEDS('I'),
    RABBIT_FOOT('I'),
    SADDLE('I'),
    SALMON('I'),
    SALMON_BUCKET('I'),
    SHIELD('I'),
    SLIME_BALL('I'),
    SPYGLASS('I'),
    SUGAR('I'),
    TRIDENT('I'),
    TROPICAL_FISH_BUCKET('I'),
    WATER_BUCKET('I'),
    WHEAT('I'),
    WHEAT_SEEDS('I'),
    WHITE_HARNESS('I'),
    WOODEN_SWORD('I'),
    ZOMBIE_HORSE_SPAWN_EGG('I'),
    ZOMBIE_SPAWN_EGG('I'),
    STONE_SWORD('I'),
    DIAMOND_AXE('I'),
    IRON_AXE('I'),
    STONE_AXE('I'),
    WOODEN_AXE('I'),
    GOLDEN_AXE('I'),
    NETHERITE_AXE('I'),
    DIAMOND_PICKAXE('I'),
    IRON_PICKAXE('I'),
    STONE_PICKAXE('I'),
    WOODEN_PICKAXE('I'),
    GOLDEN_PICKAXE('I'),
    NETHERITE_PICKAXE('I'),
    DIAMOND_SHOVEL('I'),
    IRON_SHOVEL('I'),
    STONE_SHOVEL('I'),
    WOODEN_SHOVEL('I'),
    GOLDEN_SHOVEL('I'),
    NETHERITE_SHOVEL('I'),
    DIAMOND_HOE('I'),
    IRON_HOE('I'),
    STONE_HOE('I'),
    WOODEN_HOE('I'),
    GOLDEN_HOE('I'),
    NETHERITE_HOE('I'),
    MACE('I'),
    LEATHER_HELMET('I'),
    LEATHER_CHESTPLATE('I'),
    LEATHER_LEGGINGS('I'),
    LEATHER_BOOTS('I'),
    CHAINMAIL_HELMET('I'),
    CHAINMAIL_CHESTPLATE('I'),
    CHAINMAIL_LEGGINGS('I'),
    CHAINMAIL_BOOTS('I'),
    IRON_HELMET('I'),
    IRON_LEGGINGS('I'),
    IRON_BOOTS('I'),
    GOLDEN_HELMET('I'),
    GOLDEN_CHESTPLATE('I'),
    GOLDEN_LEGGINGS('I'),
    DIAMOND_HELMET('I'),
    DIAMOND_CHESTPLATE('I'),
    DIAMOND_LEGGINGS('I'),
    DIAMOND_BOOTS('I'),
    NETHERITE_HELMET('I'),
    NETHERITE_CHESTPLATE('I'),
    NETHERITE_LEGGINGS('I'),
    NETHERITE_BOOTS('I'),
    TURTLE_HELMET('I'),
    LEATHER_HORSE_ARMOR('I'),
    IRON_HORSE_ARMOR('I'),
    GOLDEN_HORSE_ARMOR('I'),
    DIAMOND_HORSE_ARMOR('I'),
    WOLF_ARMOR('I'),
    CROSSBOW('I'),
    ARROW('I'),
    SPECTRAL_ARROW('I'),
    TIPPED_ARROW('I'),
    FISHING_ROD('I'),
    FLINT_AND_STEEL('I'),
    SHEARS('I'),
    CARROT_ON_A_STICK('I'),
    WARPED_FUNGUS_ON_A_STICK('I'),
    BRUSH('I'),
    GOAT_HORN('I'),
    TOTEM_OF_UNDYING('I'),
    BREAD('I'),
    CARROT('I'),
    POTATO('I'),
    BAKED_POTATO('I'),
    BEEF('I'),
    PORKCHOP('I'),
    COOKED_PORKCHOP('I'),
    CHICKEN('I'),
    COOKED_CHICKEN('I'),
    MUTTON('I'),
    COOKED_MUTTON('I'),
    RABBIT('I'),
    COOKED_RABBIT('I'),
    COOKED_COD('I'),
    COOKED_SALMON('I'),
    MELON_SLICE('I'),
    COOKIE('I'),
    PUMPKIN_PIE('I'),
    BEETROOT('I'),
    ROTTEN_FLESH('I'),
    SPIDER_EYE('I'),
    SWEET_BERRIES('I'),
    GLOW_BERRIES('I'),
    HONEY_BOTTLE('I'),
    MILK_BUCKET('I'),
    BUCKET('I'),
    LAVA_BUCKET('I'),
    POWDER_SNOW_BUCKET('I'),
    MUSHROOM_STEW('I'),
    DIAMOND('I'),
    EMERALD('I'),
    GOLD_INGOT('I'),
    GOLD_NUGGET('I'),
    IRON_NUGGET('I'),
    NETHERITE_INGOT('I'),
    NETHERITE_SCRAP('I'),
    COAL('I'),
    CHARCOAL('I'),
    REDSTONE('I'),
    LAPIS_LAZULI('I'),
    QUARTZ('I'),
    AMETHYST_SHARD('I'),
    COPPER_INGOT('I'),
    RAW_IRON('I'),
    RAW_GOLD('I'),
    RAW_COPPER('I'),
    STICK('I'),
    STRING('I'),
    LEATHER('I'),
    FLINT('I'),
    GUNPOWDER('I'),
    BOOK('I'),
    WRITABLE_BOOK('I'),
    WRITTEN_BOOK('I'),
    KNOWLEDGE_BOOK('I'),
    BLAZE_POWDER('I'),
    GHAST_TEAR('I'),
    MAGMA_CREAM('I'),
    NETHER_STAR('I'),
    PRISMARINE_SHARD('I'),
    PRISMARINE_CRYSTALS('I'),
    SHULKER_SHELL('I'),
    PHANTOM_MEMBRANE('I'),
    NAUTILUS_SHELL('I'),
    HEART_OF_THE_SEA('I'),
    ECHO_SHARD('I'),
    DRAGON_BREATH('I'),
    GLASS_BOTTLE('I'),
    SPLASH_POTION('I'),
    LINGERING_POTION('I'),
    FIREWORK_ROCKET('I'),
    FIREWORK_STAR('I'),
    FIRE_CHARGE('I'),
    SNOWBALL('I'),
    CLAY_BALL('I'),
    BRICK('I'),
    NETHER_BRICK('I'),
    INK_SAC('I'),
    GLOW_INK_SAC('I'),
    FILLED_MAP('I'),
    MINECART('I'),
    CHEST_MINECART('I'),
    HOPPER_MINECART('I'),
    TNT_MINECART('I'),
    BOWL('I'),
    SCUTE('I'),
    ARMADILLO_SCUTE('I'),
    BREEZE_ROD('I'),
    WIND_CHARGE('I'),
    HONEYCOMB('I'),
    RECOVERY_COMPASS('I'),
    WHITE_DYE('I'),
    ORANGE_DYE('I'),
    MAGENTA_DYE('I'),
    LIGHT_BLUE_DYE('I'),
    YELLOW_DYE('I'),
    PINK_DYE('I'),
    LIGHT_GRAY_DYE('I'),
    CYAN_DYE('I'),
    PURPLE_DYE('I'),
    BLUE_DYE('I'),
    BROWN_DYE('I'),
    GREEN_DYE('I'),
    RED_DYE('I'),
    BLACK_DYE('I'),
    COW_SPAWN_EGG('I'),
    SHEEP_SPAWN_EGG('I'),
    CHICKEN_SPAWN_EGG('I'),
    SKELETON_SPAWN_EGG('I'),
    CREEPER_SPAWN_EGG('I'),
    SPIDER_SPAWN_EGG('I'),
    VILLAGER_SPAWN_EGG('I'),
    GLOW_ITEM_FRAME('I'),
    MUSIC_DISC_13('I'),
    MUSIC_DISC_CAT('I');

    private static final Map<String, Material> BY_NAME = new HashMap<>();

    static {
        for (Material material : values()) {
            BY_NAME.put(material.name(), material);
        }
    }

    // 'B' solid block, 'N' block that is not solid, 'L' block that has no item form, 'I' item only
    private final char kind;
    private final NamespacedKey key;

    Material(char kind) {
        this.kind = kind;
        this.key = NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    /**
     * Always false because this stub defines no LEGACY_ constants; in the server API those legacy
     * constants answer true.
     */
    public boolean isLegacy() {
        return false;
    }

    public boolean isBlock() {
        return kind != 'I';
    }

    /**
     * The server API treats AIR as an item, but AIR is marked 'L' here, so AIR.isItem() gives
     * false and AIR.asItemType() gives null in this stub.
     */
    public boolean isItem() {
        return kind != 'L';
    }

    public boolean isAir() {
        return this == AIR || this == CAVE_AIR || this == VOID_AIR;
    }

    public boolean isSolid() {
        return kind == 'B';
    }

    public boolean isEmpty() {
        return isAir();
    }

    public boolean isTransparent() {
        return isBlock() && !isSolid() && this != WATER && this != LAVA;
    }

    public boolean isOccluding() {
        String name = name();
        return isSolid() && !name.contains("GLASS") && !name.endsWith("_LEAVES") && !name.endsWith("_SLAB") && !name.endsWith("_STAIRS")
                && !name.endsWith("_FENCE") && !name.endsWith("_FENCE_GATE") && !name.endsWith("_WALL") && !name.endsWith("_DOOR")
                && !name.endsWith("_TRAPDOOR") && !name.endsWith("_BARS") && !name.endsWith("_PANE") && !name.endsWith("_HEAD")
                && !name.endsWith("_SKULL") && !name.endsWith("_BED") && this != CHEST && this != ENDER_CHEST && this != TRAPPED_CHEST
                && this != CACTUS && this != CAKE && this != ANVIL && this != HOPPER && this != CAULDRON && this != ICE
                && this != SLIME_BLOCK && this != HONEY_BLOCK && this != BARRIER && this != SPAWNER && this != BEACON
                && this != CONDUIT && this != BELL && this != LECTERN && this != GRINDSTONE && this != STONECUTTER
                && this != ENCHANTING_TABLE && this != DECORATED_POT && this != SHULKER_BOX && this != FARMLAND && this != DIRT_PATH;
    }

    /**
     * Stack sizes come from name rules rather than per-material data, so some differ from the
     * server API: GOAT_HORN and KNOWLEDGE_BOOK fall through to 64 here, though neither stacks on
     * the server.
     */
    public int getMaxStackSize() {
        String name = name();
        if (getMaxDurability() > 0 || name.endsWith("_BUCKET") && this != BUCKET || name.endsWith("_BOAT") || name.endsWith("_RAFT")
                || name.endsWith("MINECART") || name.endsWith("_BED") || name.endsWith("POTION") || name.endsWith("SHULKER_BOX")
                || this == ENCHANTED_BOOK || this == WRITABLE_BOOK || this == SADDLE || this == CAKE || this == TOTEM_OF_UNDYING
                || this == MUSHROOM_STEW || name.startsWith("MUSIC_DISC") || name.endsWith("HORSE_ARMOR")) {
            return 1;
        }
        if (this == ENDER_PEARL || this == EGG || this == SNOWBALL || this == BUCKET || this == ARMOR_STAND || name.endsWith("_SIGN")
                || this == HONEY_BOTTLE || this == WRITTEN_BOOK) {
            return 16;
        }
        return 64;
    }

    /**
     * Durability is worked out from name prefixes and suffixes, so DIAMOND_CHESTPLATE gives 33 ×
     * 16 = 528; a material that no rule or case matches, such as WOLF_ARMOR, gives 0 here even
     * though it has a durability in the server API.
     */
    public short getMaxDurability() {
        String name = name();
        int base;
        if (name.startsWith("WOODEN_")) {
            base = 59;
        } else if (name.startsWith("STONE_") && isItem() && !isBlock()) {
            base = 131;
        } else if (name.startsWith("IRON_") && !isBlock()) {
            base = 250;
        } else if (name.startsWith("GOLDEN_") && !isBlock()) {
            base = 32;
        } else if (name.startsWith("DIAMOND_") && !isBlock()) {
            base = 1561;
        } else if (name.startsWith("NETHERITE_") && !isBlock()) {
            base = 2031;
        } else {
            base = 0;
        }
        if (name.endsWith("_SWORD") || name.endsWith("_AXE") || name.endsWith("_PICKAXE") || name.endsWith("_SHOVEL") || name.endsWith("_HOE")) {
            return (short) base;
        }
        int armor;
        if (name.startsWith("LEATHER_")) {
            armor = 5;
        } else if (name.startsWith("CHAINMAIL_") || name.startsWith("IRON_")) {
            armor = 15;
        } else if (name.startsWith("GOLDEN_")) {
            armor = 7;
        } else if (name.startsWith("DIAMOND_")) {
            armor = 33;
        } else if (name.startsWith("NETHERITE_")) {
            armor = 37;
        } else {
            armor = 0;
        }
        if (armor > 0) {
            if (name.endsWith("_HELMET")) {
                return (short) (armor * 11);
            } else if (name.endsWith("_CHESTPLATE")) {
                return (short) (armor * 16);
            } else if (name.endsWith("_LEGGINGS")) {
                return (short) (armor * 15);
            } else if (name.endsWith("_BOOTS")) {
                return (short) (armor * 13);
            }
        }
        switch (this) {
            case BOW: return 384;
            case CROSSBOW: return 465;
            case SHIELD: return 336;
            case TRIDENT: return 250;
            case ELYTRA: return 432;
            case FISHING_ROD: return 64;
            case SHEARS: return 238;
            case FLINT_AND_STEEL: return 64;
            case TURTLE_HELMET: return 275;
            case MACE: return 500;
            case CARROT_ON_A_STICK: return 25;
            case WARPED_FUNGUS_ON_A_STICK: return 100;
            case BRUSH: return 64;
            default: return 0;
        }
    }

    public org.bukkit.inventory.ItemType asItemType() {
        return isItem() ? org.bukkit.inventory.ItemType.of(this) : null;
    }

    public org.bukkit.block.BlockType asBlockType() {
        return isBlock() ? org.bukkit.block.BlockType.of(this) : null;
    }

    public BlockData createBlockData() {
        return Bukkit.createBlockData(this);
    }

    public static Material getMaterial(String name) {
        return BY_NAME.get(name);
    }

    /**
     * legacyName is ignored; in the server API a true value makes the lookup use the LEGACY_
     * prefixed name and convert the result to a modern material.
     */
    public static Material getMaterial(String name, boolean legacyName) {
        return getMaterial(name);
    }

    public static Material matchMaterial(String name) {
        return matchMaterial(name, false);
    }

    public static Material matchMaterial(String name, boolean legacyName) {
        // A null name gives null in this stub, unlike the server API, which throws
        // IllegalArgumentException.
        if (name == null) {
            return null;
        }
        String filtered = name;
        if (filtered.startsWith(NamespacedKey.MINECRAFT + ":")) {
            filtered = filtered.substring((NamespacedKey.MINECRAFT + ":").length());
        }
        filtered = filtered.toUpperCase(Locale.ROOT).replaceAll("\\s+", "_").replaceAll("\\W", "");
        // legacyName is dropped here, whereas the server API passes it on to getMaterial.
        return getMaterial(filtered);
    }

    /**
     * Always returns the MaterialData class here; the server API throws IllegalArgumentException
     * for any material that is not legacy, which is every constant in this stub.
     */
    public Class<? extends org.bukkit.material.MaterialData> getData() {
        return org.bukkit.material.MaterialData.class;
    }

    public float getHardness() {
        // Non-blocks give 0 here, unlike the server API, which throws IllegalArgumentException for
        // a material that is not a block.
        if (!isBlock() || isAir()) {
            return 0;
        }
        String name = name();
        if (this == BEDROCK || this == BARRIER || this == COMMAND_BLOCK) {
            return -1;
        }
        if (this == OBSIDIAN || this == CRYING_OBSIDIAN) {
            return 50;
        }
        if (name.endsWith("_ORE") || name.contains("DEEPSLATE")) {
            return 3;
        }
        // Hardness comes from name rules, so values can differ from the server API: COBBLESTONE
        // and END_STONE contain STONE and get 1.5 here, where the server gives 2 and 3.
        if (name.contains("STONE") || name.contains("BRICK") || name.endsWith("_CONCRETE")) {
            return 1.5f;
        }
        if (name.endsWith("_LOG") || name.endsWith("_PLANKS") || name.endsWith("_WOOD")) {
            return 2;
        }
        if (name.endsWith("_LEAVES")) {
            return 0.2f;
        }
        if (name.endsWith("DIRT") || this == GRASS_BLOCK || name.endsWith("SAND") || this == GRAVEL) {
            return 0.5f;
        }
        if (name.endsWith("GLASS") || name.endsWith("_PANE")) {
            return 0.3f;
        }
        return isSolid() ? 1 : 0;
    }

    public float getBlastResistance() {
        float hardness = getHardness();
        // Deriving resistance as three times hardness is particular to this stub: OBSIDIAN gives
        // 50 × 3 = 150 here against 1200 in the server API; only blocks with hardness -1 reach the
        // server's 3600000.
        return hardness < 0 ? 3600000 : hardness * 3;
    }

    public boolean isFlammable() {
        String name = name();
        // Only names with these suffixes count, so BOOKSHELF, which burns in the server API, gives
        // false here.
        return name.endsWith("_LOG") || name.endsWith("_PLANKS") || name.endsWith("_WOOD") || name.endsWith("_LEAVES") || name.endsWith("_WOOL");
    }

    public boolean isEdible() {
        String name = name();
        // Raw foods such as BEEF, CHICKEN and ROTTEN_FLESH are edible in the server API but give
        // false here, since only the listed constants and the COOKED_ prefix match.
        return this == APPLE || this == BREAD || this == GOLDEN_APPLE || this == ENCHANTED_GOLDEN_APPLE || name.startsWith("COOKED_")
                || this == CARROT || this == POTATO || this == BAKED_POTATO || this == COOKIE || this == MELON_SLICE;
    }
}
