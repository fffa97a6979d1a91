/*
 * Spawns boats of a configured wood type, choosing between two server behaviours. From 1.21.4,
 * spawn maps the wood name to its own entity type and applyOptions leaves the boat unchanged. On
 * older servers, spawn creates the generic boat and applyOptions sets its Boat.Type from the same
 * name. compare accepts any boat.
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
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;

@Deprecated
public class BukkitBoat extends BukkitEntityType {

    @Getter
    private final String headString = "";
    @Getter
    private final ItemStack head = ItemFactory.of(Material.OAK_BOAT).build();
    /**
     * Holds the wood name from the config. Type overrides BoatType, so setting BoatType BIRCH and
     * Type SPRUCE gives SPRUCE.
     */
    private String type = "OAK";

    @Override
    public EntityType getBukkitType() {
        return VolatileEntityType.BOAT;
    }

    @Override
    public int getHeight() {
        return 1;
    }

    @Override
    public void instantiate(MythicConfig config) {
        type = config.getString("Options.BoatType", "OAK");
        // The earlier BoatType value, or OAK, is the default here, so Type wins whenever both keys
        // are present.
        type = config.getString("Options.Type", type);
    }

    @Override
    public Entity spawn(Location location, SpawnReason reason, Consumer<Entity> prespawnFunc) {

        EntityType entityType;

        // From 1.21.4 each wood type is its own entity type
        if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_21_4)) {
            // The match is exact and case-sensitive, so a lowercase value such as "birch" falls
            // through to the default case.
            entityType = switch (type) {
                case "ACACIA" -> EntityType.ACACIA_BOAT;
                case "BAMBOO" -> EntityType.BAMBOO_RAFT;
                case "BIRCH" -> EntityType.BIRCH_BOAT;
                case "CHERRY" -> EntityType.CHERRY_BOAT;
                case "DARK_OAK" -> EntityType.DARK_OAK_BOAT;
                case "JUNGLE" -> EntityType.JUNGLE_BOAT;
                case "MANGROVE" -> EntityType.MANGROVE_BOAT;
                case "OAK" -> EntityType.OAK_BOAT;
                case "SPRUCE" -> EntityType.SPRUCE_BOAT;
                // Any name not listed here gives an oak boat instead of failing.
                default -> EntityType.OAK_BOAT;
            };
        } else {
            entityType = VolatileEntityType.BOAT;
        }

        return this.spawnEntity(location, entityType, reason, prespawnFunc);
    }

    @Override
    public Entity applyOptions(Entity e) {
        final Boat entity = (Boat) e;
        if (ServerVersion.isBefore(MinecraftVersions.v1_21_4)) {
            // The name is uppercased, so "birch" works here, but a name that is not a Boat.Type
            // constant makes Enum.valueOf throw IllegalArgumentException.
            entity.setBoatType(Boat.Type.valueOf(type.toUpperCase()));
        }
        return entity;
    }

    @Override
    public boolean compare(Entity e) {
        // The instanceof check matches a boat of any wood type, and ChestBoat also extends Boat in
        // Bukkit.
        return e instanceof Boat;
    }
}
