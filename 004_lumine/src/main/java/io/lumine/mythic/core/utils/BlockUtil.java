package io.lumine.mythic.core.utils;

import io.lumine.mythic.core.skills.projectiles.Projectile;
import io.lumine.mythic.core.skills.projectiles.ProjectileSurfaceMode;

import org.bukkit.Material;
import org.bukkit.block.Block;

/**
 * Which blocks projectiles and paths can pass through.
 */
public final class BlockUtil {

    private BlockUtil() {
    }

    /**
     * A block a projectile flies through: air, plants and other blocks without collision.
     */
    public static boolean isPathable(Block block) {
        if (block == null) {
            return true;
        }
        Material type = block.getType();
        return type.isAir() || block.isPassable();
    }

    /**
     * As isPathable(Block); with the WATER surface mode liquids also count as ground.
     */
    public static boolean isPathable(Block block, ProjectileSurfaceMode mode) {
        if (block != null && mode == ProjectileSurfaceMode.WATER && block.isLiquid()) {
            return false;
        }
        return isPathable(block);
    }

    /**
     * As isPathable(Block), for the projectile's ground checks.
     */
    public static boolean isPathable(Block block, Projectile projectile) {
        return isPathable(block);
    }

    /**
     * As isPathable(Block), for a flying projectile's ground checks.
     */
    public static boolean isPathable(Block block, Projectile.ProjectileTracker tracker) {
        return isPathable(block);
    }
}
