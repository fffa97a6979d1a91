/*
 * Resolves entity types whose enum constant names differ between server versions, so callers get
 * one stable field for each. Each field checks whether the running server is at or after a cutoff
 * version, then looks up the newer name if so and the older name otherwise.
 */
package io.lumine.mythic.api.volatilecode;

import io.lumine.mythic.bukkit.utils.version.MinecraftVersions;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;

import org.bukkit.entity.EntityType;

import static io.lumine.mythic.bukkit.utils.version.ServerVersion.isAfterOrEq;
import static org.bukkit.entity.EntityType.valueOf;

/**
 * @implNote These are constants that seem to have been removed in version 1.20.5
 */
public class VolatileEntityType {
    /**
     * Each value is looked up once, when the class is initialized. If a chosen name is absent,
     * valueOf throws IllegalArgumentException and the class fails to load. For example, before
     * v1_20_5 ITEM resolves to DROPPED_ITEM. The two boat types switch names at v1_21_2 instead.
     */
    public static final EntityType
            CHEST_MINECART = isAfterOrEq(MinecraftVersions.v1_20_5) ? valueOf("CHEST_MINECART") : valueOf("MINECART_CHEST"),
            END_CRYSTAL = isAfterOrEq(MinecraftVersions.v1_20_5) ? valueOf("END_CRYSTAL") : valueOf("ENDER_CRYSTAL"),
            EXPERIENCE_BOTTLE = isAfterOrEq(MinecraftVersions.v1_20_5) ? valueOf("EXPERIENCE_BOTTLE") : valueOf("THROWN_EXP_BOTTLE"),
            FIREWORK_ROCKET = isAfterOrEq(MinecraftVersions.v1_20_5) ? valueOf("FIREWORK_ROCKET") : valueOf("FIREWORK"),
            ITEM = isAfterOrEq(MinecraftVersions.v1_20_5) ? valueOf("ITEM") : valueOf("DROPPED_ITEM"),
            MOOSHROOM = isAfterOrEq(MinecraftVersions.v1_20_5) ? valueOf("MOOSHROOM") : valueOf("MUSHROOM_COW"),
            SNOW_GOLEM = isAfterOrEq(MinecraftVersions.v1_20_5) ? valueOf("SNOW_GOLEM") : valueOf("SNOWMAN"),
            TNT = isAfterOrEq(MinecraftVersions.v1_20_5) ? valueOf("TNT") : valueOf("PRIMED_TNT"),
            BOAT = isAfterOrEq(MinecraftVersions.v1_21_2) ? valueOf("OAK_BOAT") : valueOf("BOAT"),
            CHEST_BOAT = isAfterOrEq(MinecraftVersions.v1_21_2) ? valueOf("OAK_CHEST_BOAT") : valueOf("CHEST_BOAT");
}
