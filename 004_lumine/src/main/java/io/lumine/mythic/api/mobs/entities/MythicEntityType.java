/*
 * Lists the entity types a Mythic mob may be based on, each tied to an implementing class name,
 * and resolves config names to constants through normalisation and a table of older names.
 * newInstance loads the implementing class by reflection and, if that fails, wraps the server
 * entity type whose name matches the constant; getBukkitEntityType does that name lookup by
 * itself. Each constant also keeps a mutable map of default attribute values, filled from a server
 * attribute holder by initializeDefaultValues and read through the two getters.
 */
package io.lumine.mythic.api.mobs.entities;

import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.adapters.attributes.BukkitAttributable;
import io.lumine.mythic.bukkit.adapters.attributes.ImmutableAttributeInstance;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.entity.EntityType;

/**
 * The entity types a Mythic mob can be made of. Each type is implemented by the class
 * io.lumine.mythic.bukkit.entities.Bukkit&lt;Name&gt;; a type without such a class is spawned as the
 * server entity type of the same name with no extra options.
 */
public enum MythicEntityType {
    AXOLOTL("Axolotl"),
    BABY_PIG_ZOMBIE("BabyPigZombie"),
    BABY_PIG_ZOMBIE_VILLAGER("BabyPigZombieVillager"),
    BABY_PIGLIN("BabyPiglin"),
    BABY_PIGLIN_BRUTE("BabyPiglinBrute"),
    BABY_ZOGLIN("BabyZoglin"),
    BABY_ZOMBIE("BabyZombie"),
    BABY_ZOMBIE_VILLAGER("BabyZombieVillager"),
    BAT("Bat"),
    BEE("Bee"),
    BLAZE("Blaze"),
    BLOCK_DISPLAY("BlockDisplay"),
    BOAT("Boat"),
    CHEST_BOAT("BoatChest"),
    BOGGED("Bogged"),
    BREEZE("Breeze"),
    CAMEL("Camel"),
    CAMEL_HUSK("CamelHusk"),
    CAT("Cat"),
    CAVE_SPIDER("CaveSpider"),
    CHICKEN("Chicken"),
    COD("Cod"),
    COPPER_GOLEM("CopperGolem"),
    COW("Cow"),
    CREAKING("Creaking"),
    DOLPHIN("Dolphin"),
    DROWNED("Drowned"),
    ELDER_GUARDIAN("ElderGuardian"),
    END_CRYSTAL("EnderCrystal"),
    ENDER_DRAGON("EnderDragon"),
    ENDERMAN("Enderman"),
    ENDERMITE("Endermite"),
    EVOKER("Evoker"),
    EXPERIENCE_BOTTLE("ExperienceBottle"),
    EXPERIENCE_ORB("ExperienceOrb"),
    FOX("Fox"),
    FROG("Frog"),
    GHAST("Ghast"),
    GIANT("Giant"),
    GLOW_SQUID("GlowSquid"),
    GOAT("Goat"),
    GUARDIAN("Guardian"),
    HAPPY_GHAST("HappyGhast"),
    HOGLIN("Hoglin"),
    HUSK("Husk"),
    ILLUSIONER("Illusioner"),
    INTERACTION("Interaction"),
    IRON_GOLEM("IronGolem"),
    ITEM("Item"),
    ITEM_DISPLAY("ItemDisplay"),
    LLAMA("Llama"),
    MANNEQUIN("Mannequin"),
    MARKER("Marker"),
    MINECART("Minecart"),
    CHEST_MINECART("MinecartChest"),
    MULE("Mule"),
    MOOSHROOM("MushroomCow"),
    NAUTILUS("Nautilus"),
    OCELOT("Ocelot"),
    PANDA("Panda"),
    PARCHED("Parched"),
    PARROT("Parrot"),
    PHANTOM("Phantom"),
    PIG("Pig"),
    ZOMBIFIED_PIGLIN("PigZombie"),
    ZOMBIFIED_PIGLIN_VILLAGER("PigZombieVillager"),
    PIGLIN("Piglin"),
    PIGLIN_BRUTE("PiglinBrute"),
    PILLAGER("Pillager"),
    POLAR_BEAR("PolarBear"),
    PUFFERFISH("PufferFish"),
    RAVAGER("Ravager"),
    SALMON("Salmon"),
    SHULKER("Shulker"),
    SKELETON("Skeleton"),
    SNIFFER("Sniffer"),
    SPIDER("Spider"),
    SQUID("Squid"),
    STRAY("Stray"),
    STRIDER("Strider"),
    SULFUR_CUBE("SulfurCube"),
    TADPOLE("Tadpole"),
    TEXT_DISPLAY("TextDisplay"),
    TRADER_LLAMA("TraderLlama"),
    TURTLE("Turtle"),
    VEX("Vex"),
    VILLAGER("Villager"),
    VINDICATOR("Vindicator"),
    WANDERING_TRADER("WanderingTrader"),
    WARDEN("Warden"),
    WITCH("Witch"),
    WITHER("Wither"),
    WITHER_SKELETON("WitherSkeleton"),
    WOLF("Wolf"),
    ZOGLIN("Zoglin"),
    ZOMBIE("Zombie"),
    ZOMBIE_NAUTILUS("ZombieNautilus"),
    ZOMBIE_VILLAGER("ZombieVillager"),
    ALLAY("Allay"),
    ARMADILLO("Armadillo"),
    ARMOR_STAND("ArmorStand"),
    CREEPER("Creeper"),
    DONKEY("Donkey"),
    FALLING_BLOCK("FallingBlock"),
    HORSE("Horse"),
    MAGMA_CUBE("MagmaCube"),
    RABBIT("Rabbit"),
    SHEEP("Sheep"),
    SILVERFISH("Silverfish"),
    SKELETON_HORSE("SkeletonHorse"),
    SLIME("Slime"),
    SNOW_GOLEM("Snowman"),
    ZOMBIE_HORSE("ZombieHorse"),
    PLAYER("Player"),
    CUSTOM("Custom");

    /**
     * The class name of a constant is appended to this prefix, so CHEST_BOAT loads
     * io.lumine.mythic.bukkit.entities.BukkitBoatChest.
     */
    private static final String ENTITY_PACKAGE = "io.lumine.mythic.bukkit.entities.Bukkit";

    /**
     * Keys are old names in their already-normalised form, each mapped to the name of a current
     * constant; filled once in the static block below.
     */
    private static final Map<String, String> ALIASES = new HashMap<>();

    static {
        ALIASES.put("PIG_ZOMBIE", "ZOMBIFIED_PIGLIN");
        ALIASES.put("PIG_ZOMBIE_VILLAGER", "ZOMBIFIED_PIGLIN_VILLAGER");
        ALIASES.put("MUSHROOM_COW", "MOOSHROOM");
        ALIASES.put("SNOWMAN", "SNOW_GOLEM");
        ALIASES.put("ENDER_CRYSTAL", "END_CRYSTAL");
        ALIASES.put("BOAT_CHEST", "CHEST_BOAT");
        ALIASES.put("MINECART_CHEST", "CHEST_MINECART");
        ALIASES.put("THROWN_EXP_BOTTLE", "EXPERIENCE_BOTTLE");
        ALIASES.put("DROPPED_ITEM", "ITEM");
        ALIASES.put("PUFFER_FISH", "PUFFERFISH");
        // This alias points at BABY_PIG_ZOMBIE, so both spellings of the baby form resolve to that
        // one constant.
        ALIASES.put("BABY_ZOMBIFIED_PIGLIN", "BABY_PIG_ZOMBIE");
    }

    private final String className;
    /**
     * One map per constant, and constants are single instances, so the defaults written here are
     * seen by every caller of that type.
     */
    private final Map<String, Double> defaultValues = new HashMap<>();

    MythicEntityType(String className) {
        this.className = className;
    }

    /**
     * The type of the given name, case-insensitive and with the old names accepted; null when
     * there is none.
     */
    public static MythicEntityType get(String name) {
        if (name == null) {
            return null;
        }
        // Normalises spelling before any lookup, e.g. " pig-zombie " becomes "PIG_ZOMBIE".
        String key = name.trim().toUpperCase(Locale.ROOT).replace(' ', '_').replace('-', '_');
        // Names without an alias pass through unchanged; "PIG_ZOMBIE" becomes "ZOMBIFIED_PIGLIN".
        key = ALIASES.getOrDefault(key, key);
        try {
            // valueOf throws for an unknown name, which the catch turns into null instead of an
            // error.
            return MythicEntityType.valueOf(key);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    /**
     * A new instance of the implementing class, with no options read.
     */
    public BukkitEntityType newInstance() {
        try {
            final Class<?> clazz = Class.forName(ENTITY_PACKAGE + className);
            // A class that exists but is not a BukkitEntityType is not used; the code falls
            // through to the fallback below.
            if (BukkitEntityType.class.isAssignableFrom(clazz)) {
                // This needs a public no-argument constructor; a missing class, a missing
                // constructor or a linkage failure is swallowed and also leads to the fallback.
                return (BukkitEntityType) clazz.getConstructor().newInstance();
            }
        } catch (ReflectiveOperationException | LinkageError ignored) {
        }
        // The fallback looks up the server type by the constant's own name, not by its class name,
        // so SNOW_GOLEM looks for EntityType.SNOW_GOLEM rather than Snowman.
        final EntityType bukkitType = getBukkitEntityType();
        if (bukkitType == null) {
            return null;
        }
        return new BukkitEntityType() {
            @Override
            public EntityType getBukkitType() {
                return bukkitType;
            }

            @Override
            public int getHeight() {
                // The fallback reports a fixed height of 2 whatever the real size of the entity.
                return 2;
            }
        };
    }

    /**
     * The server type of the same name, or null when the server has none.
     */
    public EntityType getBukkitEntityType() {
        try {
            // Resolved at run time, so a constant whose name the running server does not know
            // yields null here and a null result from newInstance.
            return EntityType.valueOf(name());
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    /**
     * Reads the server's default attribute values of this type (health, damage, armor, speed...).
     */
    public void initializeDefaultValues(BukkitAttributable attributable) {
        // Only these seven keys are read; an attribute the holder returns null for is skipped, and
        // any value stored for it earlier stays in the map.
        for (String attribute : new String[] { "max_health", "attack_damage", "armor", "movement_speed", "knockback_resistance", "attack_speed", "follow_range" }) {
            final ImmutableAttributeInstance instance = attributable.getAttribute(attribute);
            if (instance != null) {
                defaultValues.put(attribute, instance.getBaseValue());
            }
        }
    }

    /**
     * Without the server's attribute table no values are known; the mob options keep their own
     * defaults.
     */
    public void initializeDefaultValues() {
        // Empties the map so that getDefaultValue returns each caller's fallback.
        defaultValues.clear();
    }

    public Map<String, Double> getDefaultValues() {
        // A read-only view, not a copy, so it reflects later initializeDefaultValues calls.
        return Collections.unmodifiableMap(defaultValues);
    }

    public double getDefaultValue(String attribute, double def) {
        // Returns the fallback when the attribute was never read or the map was cleared.
        return defaultValues.getOrDefault(attribute, def);
    }
}
