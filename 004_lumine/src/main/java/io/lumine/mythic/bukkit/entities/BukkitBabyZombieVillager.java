/*
 * Spawns baby zombie villagers with a configured profession and villager type. instantiate
 * resolves both names through Bukkit's registries and logs a config error when a name matches
 * nothing. It also reads an optional reinforcement chance. spawn applies the baby flag, profession
 * and type, while applyOptions only writes the reinforcement attribute, so profession and type
 * reach only entities made through spawn. compare accepts zombie villagers that are babies.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.mobs.entities.SpawnReason;
import io.lumine.mythic.api.volatilecode.VolatileAttribute;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.utils.items.ItemFactory;
import io.lumine.mythic.core.logging.MythicLogger;

import java.util.function.Consumer;

import lombok.Getter;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Villager;
import org.bukkit.entity.ZombieVillager;
import org.bukkit.inventory.ItemStack;

public class BukkitBabyZombieVillager extends BukkitEntityType {

    @Getter
    private final String headString = "";
    @Getter
    private final ItemStack head = ItemFactory.of(Material.ZOMBIE_HEAD).build();
    /**
     * A value of -1 means not configured. applyOptions writes the attribute only for values of
     * zero or more.
     */
    private double reinforcementChance = -1;
    /**
     * Stays null when the configured name is not in the registry.
     */
    private Villager.Type villagerType;
    private Villager.Profession villagerProfession;

    @Override
    public EntityType getBukkitType() {
        return EntityType.ZOMBIE_VILLAGER;
    }

    @Override
    public int getHeight() {
        return 1;
    }

    @Override
    public void instantiate(MythicConfig mc) {
        this.reinforcementChance = mc.getDouble("Options.ReinforcementsChance", -1);

        // NamespacedKey.fromString treats a name with no namespace, such as the nitwit default, as
        // a minecraft key before the registry lookup.
        String prof = mc.getNamespacedString("Options.Profession", "nitwit");
        this.villagerProfession = Registry.VILLAGER_PROFESSION.get(NamespacedKey.fromString(prof));

        // A name that resolves to no registry entry is logged, and the field is left null.
        if (prof != null && this.villagerProfession == null) {
            MythicLogger.errorEntityConfig(this, mc, "Invalid villager profession configured");
        }

        // The lookup works the same way as for the profession, with plains as the default name.
        String type = mc.getNamespacedString("Options.Type", "plains");
        this.villagerType = Registry.VILLAGER_TYPE.get(NamespacedKey.fromString(type));

        if (type != null && this.villagerType == null) {
            MythicLogger.errorEntityConfig(this, mc, "Invalid villager type configured");
        }
    }

    @Override
    public Entity spawn(Location location, SpawnReason reason, Consumer<Entity> prespawnFunc) {
        final ZombieVillager e = (ZombieVillager) this.spawnEntity(location, EntityType.ZOMBIE_VILLAGER, reason, prespawnFunc);
        e.setBaby(true);
        // These are set here and not in applyOptions, so entities that did not come through spawn
        // keep their own profession and type.
        e.setVillagerProfession(this.villagerProfession);
        e.setVillagerType(this.villagerType);

        return e;
    }

    @Override
    public Entity applyOptions(Entity entity) {
        final ZombieVillager e = (ZombieVillager) entity;
        // A configured chance such as 0.1 becomes the attribute's base value, and the -1 default
        // skips the write.
        if (this.reinforcementChance >= 0) {
            e.getAttribute(VolatileAttribute.SPAWN_REINFORCEMENTS).setBaseValue(this.reinforcementChance);
        }
        return entity;
    }

    @Override
    public boolean compare(Entity e) {
        return isInstanceOf(e);
    }

    public static boolean isInstanceOf(Entity e) {
        // The nested branches add up to returning isBaby for zombie villagers and false for every
        // other entity.
        if (e instanceof ZombieVillager) {
            if (((ZombieVillager) e).isBaby()) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }
}
