// Stand-in for the server API (org.bukkit.entity.EntityType): the kinds of entity, each with the
// interface it is known by here, whether it is alive and whether it can be spawned.
package org.bukkit.entity;

import java.util.Locale;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.minecart.StorageMinecart;

/**
 * Lists the entity kinds, each with an interface, an alive flag and a spawnable flag passed in by
 * hand, plus a minecraft key built from the lowercased constant name. This stub differs from the
 * server API in two ways. Many kinds map only to Mob or Entity instead of their own interface:
 * ALLAY gives Mob.class and LIGHTNING_BOLT gives Entity.class. isAlive returns the passed flag
 * instead of checking whether the class is a LivingEntity.
 */
public enum EntityType implements Keyed {
    ACACIA_BOAT(Boat.class, false, true),
    ACACIA_CHEST_BOAT(ChestBoat.class, false, true),
    ALLAY(Mob.class, true, true),
    AREA_EFFECT_CLOUD(AreaEffectCloud.class, false, true),
    ARMADILLO(Mob.class, true, true),
    ARMOR_STAND(ArmorStand.class, true, true),
    ARROW(Arrow.class, false, true),
    AXOLOTL(Axolotl.class, true, true),
    BAMBOO_CHEST_RAFT(ChestBoat.class, false, true),
    BAMBOO_RAFT(Boat.class, false, true),
    BAT(Mob.class, true, true),
    BEE(Bee.class, true, true),
    BIRCH_BOAT(Boat.class, false, true),
    BIRCH_CHEST_BOAT(ChestBoat.class, false, true),
    BLAZE(Mob.class, true, true),
    BLOCK_DISPLAY(BlockDisplay.class, false, true),
    BOGGED(Mob.class, true, true),
    BREEZE(Mob.class, true, true),
    BREEZE_WIND_CHARGE(Entity.class, false, true),
    CAMEL(Camel.class, true, true),
    CAMEL_HUSK(CamelHusk.class, true, true),
    CAT(Cat.class, true, true),
    CAVE_SPIDER(Mob.class, true, true),
    CHERRY_BOAT(Boat.class, false, true),
    CHERRY_CHEST_BOAT(ChestBoat.class, false, true),
    CHEST_MINECART(StorageMinecart.class, false, true),
    CHICKEN(Chicken.class, true, true),
    COD(Mob.class, true, true),
    COMMAND_BLOCK_MINECART(Entity.class, false, true),
    COPPER_GOLEM(CopperGolem.class, true, true),
    COW(Cow.class, true, true),
    CREAKING(Mob.class, true, true),
    CREEPER(Creeper.class, true, true),
    DARK_OAK_BOAT(Boat.class, false, true),
    DARK_OAK_CHEST_BOAT(ChestBoat.class, false, true),
    DOLPHIN(Mob.class, true, true),
    DONKEY(Donkey.class, true, true),
    DRAGON_FIREBALL(Fireball.class, false, true),
    DROWNED(Drowned.class, true, true),
    EGG(Egg.class, false, true),
    ELDER_GUARDIAN(Guardian.class, true, true),
    ENDERMAN(Enderman.class, true, true),
    ENDERMITE(Mob.class, true, true),
    ENDER_DRAGON(EnderDragon.class, true, true),
    ENDER_PEARL(EnderPearl.class, false, true),
    END_CRYSTAL(EnderCrystal.class, false, true),
    EVOKER(Raider.class, true, true),
    EVOKER_FANGS(Entity.class, false, true),
    EXPERIENCE_BOTTLE(Entity.class, false, true),
    EXPERIENCE_ORB(ExperienceOrb.class, false, true),
    EYE_OF_ENDER(Entity.class, false, true),
    FALLING_BLOCK(FallingBlock.class, false, true),
    FIREBALL(LargeFireball.class, false, true),
    FIREWORK_ROCKET(Firework.class, false, true),
    FISHING_BOBBER(Entity.class, false, false),
    FOX(Fox.class, true, true),
    FROG(Frog.class, true, true),
    FURNACE_MINECART(Entity.class, false, true),
    GHAST(Mob.class, true, true),
    GIANT(Mob.class, true, true),
    GLOW_ITEM_FRAME(ItemFrame.class, false, true),
    GLOW_SQUID(Mob.class, true, true),
    GOAT(Goat.class, true, true),
    GUARDIAN(Guardian.class, true, true),
    HAPPY_GHAST(HappyGhast.class, true, true),
    HOGLIN(Hoglin.class, true, true),
    HOPPER_MINECART(Entity.class, false, true),
    HORSE(Horse.class, true, true),
    HUSK(Husk.class, true, true),
    ILLUSIONER(Raider.class, true, true),
    INTERACTION(Interaction.class, false, true),
    IRON_GOLEM(IronGolem.class, true, true),
    ITEM(Item.class, false, true),
    ITEM_DISPLAY(ItemDisplay.class, false, true),
    ITEM_FRAME(ItemFrame.class, false, true),
    JUNGLE_BOAT(Boat.class, false, true),
    JUNGLE_CHEST_BOAT(ChestBoat.class, false, true),
    LEASH_KNOT(Entity.class, false, true),
    LIGHTNING_BOLT(Entity.class, false, false),
    LLAMA(Llama.class, true, true),
    LLAMA_SPIT(Entity.class, false, true),
    MAGMA_CUBE(Slime.class, true, true),
    MANGROVE_BOAT(Boat.class, false, true),
    MANGROVE_CHEST_BOAT(ChestBoat.class, false, true),
    MANNEQUIN(Mannequin.class, true, true),
    MARKER(Entity.class, false, true),
    MINECART(Minecart.class, false, true),
    MOOSHROOM(Mob.class, true, true),
    MULE(Mule.class, true, true),
    NAUTILUS(Nautilus.class, true, true),
    OAK_BOAT(Boat.class, false, true),
    OAK_CHEST_BOAT(ChestBoat.class, false, true),
    OCELOT(Ocelot.class, true, true),
    OMINOUS_ITEM_SPAWNER(Entity.class, false, true),
    PAINTING(Entity.class, false, true),
    PANDA(Panda.class, true, true),
    PARCHED(Mob.class, true, true),
    PARROT(Parrot.class, true, true),
    PHANTOM(Phantom.class, true, true),
    PIG(Pig.class, true, true),
    PIGLIN(Piglin.class, true, true),
    PIGLIN_BRUTE(PiglinBrute.class, true, true),
    PILLAGER(Raider.class, true, true),
    PLAYER(Player.class, true, false),
    POLAR_BEAR(PolarBear.class, true, true),
    PUFFERFISH(Mob.class, true, true),
    RABBIT(Mob.class, true, true),
    RAVAGER(Raider.class, true, true),
    SALMON(Mob.class, true, true),
    SHEEP(Sheep.class, true, true),
    SHULKER(Shulker.class, true, true),
    SHULKER_BULLET(ShulkerBullet.class, false, true),
    SILVERFISH(Mob.class, true, true),
    SKELETON(Skeleton.class, true, true),
    SKELETON_HORSE(AbstractHorse.class, true, true),
    SLIME(Slime.class, true, true),
    SMALL_FIREBALL(SmallFireball.class, false, true),
    SNIFFER(Mob.class, true, true),
    SNOWBALL(Snowball.class, false, true),
    SNOW_GOLEM(Mob.class, true, true),
    SPAWNER_MINECART(Entity.class, false, true),
    SPECTRAL_ARROW(SpectralArrow.class, false, true),
    SPIDER(Mob.class, true, true),
    SPLASH_POTION(ThrownPotion.class, false, true),
    SPRUCE_BOAT(Boat.class, false, true),
    SPRUCE_CHEST_BOAT(ChestBoat.class, false, true),
    SQUID(Mob.class, true, true),
    STRAY(Mob.class, true, true),
    STRIDER(Mob.class, true, true),
    TADPOLE(Mob.class, true, true),
    TEXT_DISPLAY(TextDisplay.class, false, true),
    TNT(Entity.class, false, true),
    TNT_MINECART(Entity.class, false, true),
    TRADER_LLAMA(TraderLlama.class, true, true),
    TRIDENT(Trident.class, false, true),
    TROPICAL_FISH(TropicalFish.class, true, true),
    TURTLE(Mob.class, true, true),
    VEX(Vex.class, true, true),
    VILLAGER(Villager.class, true, true),
    VINDICATOR(Raider.class, true, true),
    WANDERING_TRADER(WanderingTrader.class, true, true),
    WARDEN(Mob.class, true, true),
    WIND_CHARGE(Entity.class, false, true),
    WITCH(Raider.class, true, true),
    WITHER(Mob.class, true, true),
    WITHER_SKELETON(Mob.class, true, true),
    WITHER_SKULL(WitherSkull.class, false, true),
    WOLF(Wolf.class, true, true),
    ZOGLIN(Zoglin.class, true, true),
    ZOMBIE(Zombie.class, true, true),
    ZOMBIE_HORSE(AbstractHorse.class, true, true),
    ZOMBIE_NAUTILUS(ZombieNautilus.class, true, true),
    ZOMBIE_VILLAGER(ZombieVillager.class, true, true),
    ZOMBIFIED_PIGLIN(PigZombie.class, true, true),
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

    /**
     * UNKNOWN gets the key minecraft:unknown here, unlike the server API, where getKey on UNKNOWN
     * throws because that kind has no key.
     */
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
