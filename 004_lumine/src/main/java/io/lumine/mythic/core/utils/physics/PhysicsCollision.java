/*
 * Immutable Lombok @Data pair holding a block and one of its faces.
 */
package io.lumine.mythic.core.utils.physics;

import lombok.Data;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

@Data
public class PhysicsCollision {

    private final Block block;
    private final BlockFace blockFace;
}
