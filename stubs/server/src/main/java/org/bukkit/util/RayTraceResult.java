// Stand-in for the server API (org.bukkit.util.RayTraceResult): where a ray hit, and what block, face or
// entity it hit.
package org.bukkit.util;

import java.util.Objects;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;

/**
 * This stub overrides neither equals nor hashCode, so two results match only by identity. Bukkit's
 * RayTraceResult compares the hit position, block, face and entity.
 */
public class RayTraceResult {

    private final Vector hitPosition;
    private final Block hitBlock;
    private final BlockFace hitBlockFace;
    private final Entity hitEntity;

    private RayTraceResult(Vector hitPosition, Block hitBlock, BlockFace hitBlockFace, Entity hitEntity) {
        this.hitPosition = Objects.requireNonNull(hitPosition, "Hit position is null!").clone();
        this.hitBlock = hitBlock;
        this.hitBlockFace = hitBlockFace;
        this.hitEntity = hitEntity;
    }

    public RayTraceResult(Vector hitPosition) {
        this(hitPosition, null, null, null);
    }

    public RayTraceResult(Vector hitPosition, BlockFace hitBlockFace) {
        this(hitPosition, null, hitBlockFace, null);
    }

    public RayTraceResult(Vector hitPosition, Block hitBlock, BlockFace hitBlockFace) {
        this(hitPosition, hitBlock, hitBlockFace, null);
    }

    public RayTraceResult(Vector hitPosition, Entity hitEntity) {
        this(hitPosition, null, null, hitEntity);
    }

    public RayTraceResult(Vector hitPosition, Entity hitEntity, BlockFace hitBlockFace) {
        this(hitPosition, null, hitBlockFace, hitEntity);
    }

    public Vector getHitPosition() {
        return hitPosition.clone();
    }

    public Block getHitBlock() {
        return hitBlock;
    }

    public BlockFace getHitBlockFace() {
        return hitBlockFace;
    }

    public Entity getHitEntity() {
        return hitEntity;
    }

    @Override
    public String toString() {
        return "RayTraceResult [hitPosition=" + hitPosition + ", hitBlock=" + hitBlock + ", hitBlockFace=" + hitBlockFace + ", hitEntity=" + hitEntity + "]";
    }
}
