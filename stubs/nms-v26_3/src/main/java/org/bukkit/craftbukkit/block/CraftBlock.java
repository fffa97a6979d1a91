// Stand-in of the server's internals (v26_3).
package org.bukkit.craftbukkit.block;

import net.minecraft.core.Direction;
import org.bukkit.block.BlockFace;

public class CraftBlock {
    /**
     * Always null in this stub; the server maps each direction to its face.
     */
    public static BlockFace notchToBlockFace(Direction direction) { return null; }
}
