// Stand-in of the server's internals (v1_21_R4).
package org.bukkit.craftbukkit.v1_21_R4.block;

import net.minecraft.core.EnumDirection;

/**
 * Gives null here, unlike CraftBukkit.
 */
public class CraftBlock {
    public static org.bukkit.block.BlockFace notchToBlockFace(EnumDirection direction) {
        return null;
    }
}
