package io.lumine.mythic.api.volatilecode;

import io.lumine.mythic.bukkit.utils.version.MinecraftVersions;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;

import org.bukkit.attribute.Attribute;

import static io.lumine.mythic.bukkit.utils.version.ServerVersion.isAfterOrEq;
import static org.bukkit.attribute.Attribute.valueOf;

/**
 * @implNote Attribute constants whose names changed in version 1.21.3, when the GENERIC_,
 * PLAYER_ and ZOMBIE_ prefixes were dropped. Each is resolved by name once, when the class loads.
 */
public class VolatileAttribute {
    /**
     * Before 1.21.3 the constant carries the ZOMBIE_ prefix; from 1.21.3 on the plain name is
     * looked up.
     */
    public static final Attribute
            SPAWN_REINFORCEMENTS = isAfterOrEq(MinecraftVersions.v1_21_3) ? valueOf("SPAWN_REINFORCEMENTS") : valueOf("ZOMBIE_SPAWN_REINFORCEMENTS");
}
