// Stand-in for the server API (org.bukkit.entity.EntityType): the kinds of entity, each with the
// interface it is known by here, whether it is alive and whether it can be spawned.
package org.bukkit.entity;

import java.util.Locale;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public enum EntityType implements Keyed {
    ACACIA_BOAT(Entity.class, false, true),
    ACACIA_CHEST_BOAT(Entity.class, false, true),
    ALLAY(Mob.class, true, true),
    AREA_EFFECT_CLOUD(Entity.class, false, true),
    ARMADILLO(Mob.class, true, true),
    ARMOR_STAND(ArmorStand.class, true, true),
    ARROW(Entity.class, false, true),
    AXOLOTL(Mob.class, true, true),
    BAMBOO_CHEST_RAFT(Entity.class, false, true),
    BAMBOO_RAFT(Entity.class, false, true),
    BAT(Mob.class, true, true),
    BEE(Mob.class, true, true),
    BIRCH_BOAT(Entity.class, false, true),
    BIRCH_CHEST_BOAT(Entity.class, false, true),
    BLAZE(Mob.class, true, true),
    BLOCK_DISPLAY(Entity.class, false, true),
    BOGGED(Mob.class, true, true),
    BREEZE(Mob.class, true, true),
    BREEZE_WIND_CHARGE(Entity.class, false, true),
    CAMEL(Mob.class, true, true),
    CAMEL_HUSK(Mob.class, true, true),
    CAT(Mob.class, true, true),
    CAVE_SPIDER(Mob.class, true, true),
    CHERRY_BOAT(Entity.class, false, true),
    CHERRY_CHEST_BOAT(Entity.class, false, true),
    CHEST_MINECART(Entity.class, false, true),
    CHICKEN(Mob.class, true, true),
    COD(Mob.class, true, true),
    COMMAND_BLOCK_MINECART(Entity.class, false, true),
    COPPER_GOLEM(Mob.class, true, true),
    COW(Mob.class, true, true),
    CREAKING(Mob.class, true, true),
    CREEPER(Mob.class, true, true),
    DARK_OAK_BOAT(Entity.class, false, true),
    DARK_OAK_CHEST_BOAT(Entity.class, false, true),
    DOLPHIN(Mob.class, true, true),
    DONKEY(Mob.class, true, true),
    DRAGON_FIREBALL(Entity.class, false, true),
    DROWNED(Mob.class, true, true),
    EGG(Entity.class, false, true),
    ELDER_GUARDIAN(Guardian.class, true, true),
    ENDERMAN(Mob.class, true, true),
    ENDERMITE(Mob.class, true, true),
    ENDER_DRAGON(Mob.class, true, true),
    ENDER_PEARL(Entity.class, false, true),
    END_CRYSTAL(Entity.class, false, true),
    EVOKER(Mob.class, true, true),
    EVOKER_FANGS(Entity.class, false, true),
    EXPERIENCE_BOTTLE(Entity.class, false, true),
    EXPERIENCE_ORB(Entity.class, false, true),
    EYE_OF_ENDER(Entity.class, false, true),
    FALLING_BLOCK(Entity.class, false, true),
    FIREBALL(Entity.class, false, true),
    FIREWORK_ROCKET(Entity.class, false, true),
    FISHING_BOBBER(Entity.class, false, false),
    FOX(Mob.class, true, true),
    FROG(Mob.class, true, true),
    FURNACE_MINECART(Entity.class, false, true),
    GHAST(Mob.class, true, true),
    GIANT(Mob.class, true, true),
    GLOW_ITEM_FRAME(ItemFrame.class, false, true),
    GLOW_SQUID(Mob.class, true, true),
    GOAT(Mob.class, true, true),
    GUARDIAN(Guardian.class, true, true),
    HAPPY_GHAST(Mob.class, true, true),
    HOGLIN(Mob.class, true, true),
    HOPPER_MINECART(Entity.class, false, true),
    HORSE(Mob.class, true, true),
    HUSK(Mob.class, true, true),
    ILLUSIONER(Mob.class, true, true),
    INTERACTION(Entity.class, false, true),
    IRON_GOLEM(Mob.class, true, true),
    ITEM(Item.class, false, true),
    ITEM_DISPLAY(Entity.class, false, true),
    ITEM_FRAME(ItemFrame.class, false, true),
    JUNGLE_BOAT(Entity.class, false, true),
    JUNGLE_CHEST_BOAT(Entity.class, false, true),
    LEASH_KNOT(Entity.class, false, true),
    LIGHTNING_BOLT(Entity.class, false, false),
    LLAMA(Mob.class, true, true),
    LLAMA_SPIT(Entity.class, false, true),
    MAGMA_CUBE(Mob.class, true, true),
    MANGROVE_BOAT(Entity.class, false, true),
    MANGROVE_CHEST_BOAT(Entity.class, false, true),
    MANNEQUIN(Mob.class, true, true),
    MARKER(Entity.class, false, true),
    MINECART(Entity.class, false, true),
    MOOSHROOM(Mob.class, true, true),
    MULE(Mob.class, true, true),
    NAUTILUS(Mob.class, true, true),
    OAK_BOAT(Entity.class, false, true),
    OAK_CHEST_BOAT(Entity.class, false, true),
    OCELOT(Mob.class, true, true),
    OMINOUS_ITEM_SPAWNER(Entity.class, false, true),
    PAINTING(Entity.class, false, true),
    PANDA(Mob.class, true, true),
    PARCHED(Mob.class, true, true),
    PARROT(Mob.class, true, true),
    PHANTOM(Mob.class, true, true),
    PIG(Mob.class, true, true),
    PIGLIN(Mob.class, true, true),
    PIGLIN_BRUTE(Mob.class, true, true),
    PILLAGER(Mob.class, true, true),
    PLAYER(Player.class, true, false),
    POLAR_BEAR(Mob.class, true, true),
    PUFFERFISH(Mob.class, true, true),
    RABBIT(Mob.class, true, true),
    RAVAGER(Mob.class, true, true),
    SALMON(Mob.class, true, true),
    SHEEP(Mob.class, true, true),
    SHULKER(Mob.class, true, true),
    SHULKER_BULLET(Entity.class, false, true),
    SILVERFISH(Mob.class, true, true),
    SKELETON(Mob.class, true, true),
    SKELETON_HORSE(Mob.class, true, true),
    SLIME(Mob.class, true, true),
    SMALL_FIREBALL(Entity.class, false, true),
    SNIFFER(Mob.class, true, true),
    SNOWBALL(Entity.class, false, true),
    SNOW_GOLEM(Mob.class, true, true),
    SPAWNER_MINECART(Entity.class, false, true),
    SPECTRAL_ARROW(Entity.class, false, true),
    SPIDER(Mob.class, true, true),
    SPLASH_POTION(Entity.class, false, true),
    SPRUCE_BOAT(Entity.class, false, true),
    SPRUCE_CHEST_BOAT(Entity.class, false, true),
    SQUID(Mob.class, true, true),
    STRAY(Mob.class, true, true),
    STRIDER(Mob.class, true, true),
    TADPOLE(Mob.class, true, true),
    TEXT_DISPLAY(Entity.class, false, true),
    TNT(Entity.class, false, true),
    TNT_MINECART(Entity.class, false, true),
    TRADER_LLAMA(Mob.class, true, true),
    TRIDENT(Entity.class, false, true),
    TROPICAL_FISH(Mob.class, true, true),
    TURTLE(Mob.class, true, true),
    VEX(Mob.class, true, true),
    VILLAGER(Mob.class, true, true),
    VINDICATOR(Mob.class, true, true),
    WANDERING_TRADER(Mob.class, true, true),
    WARDEN(Mob.class, true, true),
    WIND_CHARGE(Entity.class, false, true),
    WITCH(Mob.class, true, true),
    WITHER(Mob.class, true, true),
    WITHER_SKELETON(Mob.class, true, true),
    WITHER_SKULL(Entity.class, false, true),
    WOLF(Mob.class, true, true),
    ZOGLIN(Mob.class, true, true),
    ZOMBIE(Mob.class, true, true),
    ZOMBIE_NAUTILUS(Mob.class, true, true),
    ZOMBIE_VILLAGER(Mob.class, true, true),
    ZOMBIFIED_PIGLIN(Mob.class, true, true),
    UNKNOWN(Entity.class, false, false);

    private final Class<? extends Entity> clazz;
    private final boolean alive;
    private final boolean spawnable;
    private final NamespacedKey key;

    EntityType(Class<? extends Entity> clazz, boolean alive, boolean spawnable) {
        this.clazz = clazz;
        this.alive = alive;
        this.spawnable = spawnable;
        this.key = NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }

    public String getName() {
        return this == UNKNOWN ? null : key.getKey();
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    public Class<? extends Entity> getEntityClass() {
        return clazz;
    }

    public boolean isSpawnable() {
        return spawnable;
    }

    public boolean isAlive() {
        return alive;
    }

    public static EntityType fromName(String name) {
        if (name == null) {
            return null;
        }
        for (EntityType type : values()) {
            if (type != UNKNOWN && type.getName().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
