/*
 * Spawns chest boats of a configured wood type, choosing between two server behaviours. From
 * 1.21.4, spawn picks the wood-specific chest boat entity type and applyOptions changes nothing.
 * On older servers, spawn creates the generic chest boat and applyOptions sets its Boat.Type from
 * the stored name. compare accepts any chest boat.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.mobs.entities.SpawnReason;
import io.lumine.mythic.api.volatilecode.VolatileEntityType;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.utils.items.ItemFactory;
import io.lumine.mythic.bukkit.utils.version.MinecraftVersions;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;

import java.util.function.Consumer;

import lombok.Getter;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Boat;
import org.bukkit.entity.ChestBoat;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;

@Deprecated
public class BukkitBoatChest extends BukkitEntityType {

    @Getter
    private final String headString = "";
    @Getter
    private final ItemStack head = ItemFactory.of(Material.BAMBOO_CHEST_RAFT).build();
    /**
     * This OAK value only holds until instantiate runs, and there the default becomes BAMBOO.
     */
    private String type = "OAK";

    @Override
    public EntityType getBukkitType() {
        return VolatileEntityType.CHEST_BOAT;
    }

    @Override
    public int getHeight() {
        return 1;
    }

    @Override
    public void instantiate(MythicConfig config) {
        // The default is BAMBOO, unlike the plain boat type. Type then overrides BoatType, so
        // BoatType CHERRY with Type JUNGLE gives JUNGLE.
        type = config.getString("Options.BoatType", "BAMBOO");
        type = config.getString("Options.Type", type);
    }

    @Override
    public Entity spawn(Location location, SpawnReason reason, Consumer<Entity> prespawnFunc) {

        EntityType entityType;

        // From 1.21.4 each wood type is its own entity type
        if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_21_4)) {
            // The match is exact and case-sensitive, and the BAMBOO default maps to the bamboo
            // chest raft.
            entityType = switch (type) {
                case "ACACIA" -> EntityType.ACACIA_CHEST_BOAT;
                case "BAMBOO" -> EntityType.BAMBOO_CHEST_RAFT;
                case "BIRCH" -> EntityType.BIRCH_CHEST_BOAT;
                case "CHERRY" -> EntityType.CHERRY_CHEST_BOAT;
                case "DARK_OAK" -> EntityType.DARK_OAK_CHEST_BOAT;
                case "JUNGLE" -> EntityType.JUNGLE_CHEST_BOAT;
                case "MANGROVE" -> EntityType.MANGROVE_CHEST_BOAT;
                case "OAK" -> EntityType.OAK_CHEST_BOAT;
                case "SPRUCE" -> EntityType.SPRUCE_CHEST_BOAT;
                // Names that are not listed, including lowercase ones, give an oak chest boat.
                default -> EntityType.OAK_CHEST_BOAT;
            };
        } else {
            // Before 1.21.4 there is one chest boat entity type, and the wood is applied
            // afterwards in applyOptions.
            entityType = VolatileEntityType.CHEST_BOAT;
        }

        return this.spawnEntity(location, entityType, reason, prespawnFunc);
    }

    @Override
    public Entity applyOptions(Entity e) {
        final ChestBoat entity = (ChestBoat) e;
        if (ServerVersion.isBefore(MinecraftVersions.v1_21_4)) {
            // ChestBoat extends Boat in Bukkit, so the wood setter is available. The name is
            // uppercased first, and a name that is not a Boat.Type constant makes valueOf throw
            // IllegalArgumentException.
            entity.setBoatType(Boat.Type.valueOf(type.toUpperCase()));
        }
        return entity;
    }

    @Override
    public boolean compare(Entity e) {
        // The instanceof check matches a chest boat of any wood.
        return e instanceof ChestBoat;
    }
}
