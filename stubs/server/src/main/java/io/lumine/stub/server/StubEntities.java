// Stand-in for the server API (entity creation): makes the stand-in entity for an entity type, by the
// interface the type is known by (EntityType.getEntityClass()). StubWorld.spawnEntity calls it.
package io.lumine.stub.server;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.AbstractHorse;
import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Axolotl;
import org.bukkit.entity.Bee;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Boat;
import org.bukkit.entity.Camel;
import org.bukkit.entity.CamelHusk;
import org.bukkit.entity.Cat;
import org.bukkit.entity.ChestBoat;
import org.bukkit.entity.Chicken;
import org.bukkit.entity.CopperGolem;
import org.bukkit.entity.Cow;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Donkey;
import org.bukkit.entity.Drowned;
import org.bukkit.entity.Egg;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Enderman;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Fox;
import org.bukkit.entity.Frog;
import org.bukkit.entity.Goat;
import org.bukkit.entity.Guardian;
import org.bukkit.entity.HappyGhast;
import org.bukkit.entity.Hoglin;
import org.bukkit.entity.Horse;
import org.bukkit.entity.Husk;
import org.bukkit.entity.Interaction;
import org.bukkit.entity.IronGolem;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.LargeFireball;
import org.bukkit.entity.Llama;
import org.bukkit.entity.Mannequin;
import org.bukkit.entity.Minecart;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Mule;
import org.bukkit.entity.Nautilus;
import org.bukkit.entity.Ocelot;
import org.bukkit.entity.Panda;
import org.bukkit.entity.Parrot;
import org.bukkit.entity.Phantom;
import org.bukkit.entity.Pig;
import org.bukkit.entity.PigZombie;
import org.bukkit.entity.Piglin;
import org.bukkit.entity.PiglinBrute;
import org.bukkit.entity.PolarBear;
import org.bukkit.entity.Raider;
import org.bukkit.entity.Sheep;
import org.bukkit.entity.Shulker;
import org.bukkit.entity.ShulkerBullet;
import org.bukkit.entity.Skeleton;
import org.bukkit.entity.Slime;
import org.bukkit.entity.SmallFireball;
import org.bukkit.entity.Snowball;
import org.bukkit.entity.SpectralArrow;
import org.bukkit.entity.TextDisplay;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.entity.TraderLlama;
import org.bukkit.entity.Trident;
import org.bukkit.entity.TropicalFish;
import org.bukkit.entity.Vex;
import org.bukkit.entity.Villager;
import org.bukkit.entity.WanderingTrader;
import org.bukkit.entity.WitherSkull;
import org.bukkit.entity.Wolf;
import org.bukkit.entity.Zoglin;
import org.bukkit.entity.Zombie;
import org.bukkit.entity.ZombieNautilus;
import org.bukkit.entity.ZombieVillager;
import org.bukkit.entity.minecart.StorageMinecart;

public final class StubEntities {

    /** Makes an entity of one kind. */
    public interface Factory {
        StubEntity create(StubServer server, EntityType type, Location location);
    }

    private static final Map<Class<? extends Entity>, Factory> FACTORIES = new HashMap<>();

    static {
        FACTORIES.put(ArmorStand.class, (server, type, location) -> new StubArmorStand(server, location));
        FACTORIES.put(ItemFrame.class, StubItemFrame::new);
        FACTORIES.put(Guardian.class, StubGuardian::new);
        FACTORIES.put(Mob.class, StubMob::new);
        FACTORIES.put(FallingBlock.class, (server, type, location) -> new StubFallingBlock(server, location, Material.SAND.createBlockData()));
        FACTORIES.put(Wolf.class, StubWolf::new);
        FACTORIES.put(Cat.class, StubCat::new);
        FACTORIES.put(Ocelot.class, StubOcelot::new);
        FACTORIES.put(Parrot.class, StubParrot::new);
        FACTORIES.put(Axolotl.class, StubAxolotl::new);
        FACTORIES.put(Fox.class, StubFox::new);
        FACTORIES.put(Frog.class, StubFrog::new);
        FACTORIES.put(Chicken.class, StubChicken::new);
        FACTORIES.put(Cow.class, StubCow::new);
        FACTORIES.put(Pig.class, StubPig::new);
        FACTORIES.put(Sheep.class, StubSheep::new);
        FACTORIES.put(Shulker.class, StubShulker::new);
        FACTORIES.put(IronGolem.class, StubIronGolem::new);
        FACTORIES.put(TropicalFish.class, StubTropicalFish::new);
        FACTORIES.put(Goat.class, StubGoat::new);
        FACTORIES.put(HappyGhast.class, StubHappyGhast::new);
        FACTORIES.put(Hoglin.class, StubHoglin::new);
        FACTORIES.put(Panda.class, StubPanda::new);
        FACTORIES.put(PolarBear.class, StubPolarBear::new);
        FACTORIES.put(Bee.class, StubBee::new);
        FACTORIES.put(Phantom.class, StubPhantom::new);
        FACTORIES.put(Slime.class, StubSlime::new);
        FACTORIES.put(Creeper.class, StubCreeper::new);
        FACTORIES.put(Enderman.class, StubEnderman::new);
        FACTORIES.put(Zombie.class, StubZombie::new);
        FACTORIES.put(Husk.class, StubHusk::new);
        FACTORIES.put(Drowned.class, StubDrowned::new);
        FACTORIES.put(PigZombie.class, StubPigZombie::new);
        FACTORIES.put(ZombieVillager.class, StubZombieVillager::new);
        FACTORIES.put(Skeleton.class, StubSkeleton::new);
        FACTORIES.put(Piglin.class, StubPiglin::new);
        FACTORIES.put(PiglinBrute.class, StubPiglinBrute::new);
        FACTORIES.put(Zoglin.class, StubZoglin::new);
        FACTORIES.put(Vex.class, StubVex::new);
        FACTORIES.put(Raider.class, StubRaider::new);
        FACTORIES.put(EnderDragon.class, StubEnderDragon::new);
        FACTORIES.put(EnderCrystal.class, StubEnderCrystal::new);
        FACTORIES.put(ExperienceOrb.class, StubExperienceOrb::new);
        FACTORIES.put(Villager.class, StubVillager::new);
        FACTORIES.put(WanderingTrader.class, StubWanderingTrader::new);
        FACTORIES.put(Boat.class, StubBoat::new);
        FACTORIES.put(Interaction.class, StubInteraction::new);
        FACTORIES.put(CopperGolem.class, StubCopperGolem::new);
        FACTORIES.put(Firework.class, StubFirework::new);
        FACTORIES.put(Mannequin.class, StubMannequin::new);
        FACTORIES.put(AbstractHorse.class, StubAbstractHorse::new);
        FACTORIES.put(Horse.class, StubHorse::new);
        FACTORIES.put(Llama.class, StubLlama::new);
        FACTORIES.put(TraderLlama.class, StubTraderLlama::new);
        FACTORIES.put(Mule.class, StubMule::new);
        FACTORIES.put(Donkey.class, StubDonkey::new);
        FACTORIES.put(Camel.class, StubCamel::new);
        FACTORIES.put(CamelHusk.class, StubCamelHusk::new);
        FACTORIES.put(Nautilus.class, StubNautilus::new);
        FACTORIES.put(ZombieNautilus.class, StubZombieNautilus::new);
        FACTORIES.put(BlockDisplay.class, StubBlockDisplay::new);
        FACTORIES.put(ItemDisplay.class, StubItemDisplay::new);
        FACTORIES.put(TextDisplay.class, StubTextDisplay::new);
        FACTORIES.put(AreaEffectCloud.class, StubAreaEffectCloud::new);
        FACTORIES.put(Arrow.class, StubArrow::new);
        FACTORIES.put(SpectralArrow.class, StubSpectralArrow::new);
        FACTORIES.put(Trident.class, StubTrident::new);
        FACTORIES.put(Snowball.class, StubSnowball::new);
        FACTORIES.put(Egg.class, StubEgg::new);
        FACTORIES.put(EnderPearl.class, StubEnderPearl::new);
        FACTORIES.put(ThrownPotion.class, StubThrownPotion::new);
        FACTORIES.put(Fireball.class, StubFireball::new);
        FACTORIES.put(SmallFireball.class, StubSmallFireball::new);
        FACTORIES.put(LargeFireball.class, StubLargeFireball::new);
        FACTORIES.put(WitherSkull.class, StubWitherSkull::new);
        FACTORIES.put(ShulkerBullet.class, StubShulkerBullet::new);
        FACTORIES.put(Minecart.class, StubMinecart::new);
        FACTORIES.put(StorageMinecart.class, StubStorageMinecart::new);
        FACTORIES.put(ChestBoat.class, StubChestBoat::new);
    }

    private StubEntities() {
    }

    /** The entity for a spawnable type at a location (not yet added to its world). */
    public static StubEntity create(StubServer server, EntityType type, Location location) {
        // The lookup is by the exact interface, with no walk up to a parent one. A type such as
        // STRAY, whose interface has no entry, falls through to the plain fallback below rather
        // than to StubSkeleton.
        Factory factory = FACTORIES.get(type.getEntityClass());
        if (factory != null) {
            return factory.create(server, type, location);
        }
        // The fallback object implements only Entity or LivingEntity, not the type's own
        // interface. A cast to that interface fails here, where the server's entity would always
        // implement it.
        return type.isAlive() ? new StubLivingEntity(server, type, location) : new StubEntity(server, type, location);
    }
}
