/*
 * Renders a falling block with packets alone: the spawn packet carries the block state, and no
 * metadata is ever built. update() follows the wrapper's location, measuring each move from the
 * wrapper's previous location. Short moves are sent as a velocity packet and longer ones as a
 * teleport.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R3.virtual;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.volatilecode.virtual.PacketFallingBlock;

import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutEntityTeleport;
import net.minecraft.network.protocol.game.PacketPlayOutEntityVelocity;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.block.BlockBell;
import net.minecraft.world.level.block.state.IBlockData;
import net.minecraft.world.phys.Vec3D;

import org.bukkit.craftbukkit.v1_21_R3.block.data.CraftBlockData;
import org.joml.Vector3dc;

public class VirtualFallingBlock extends VirtualEntity implements PacketFallingBlock.PacketFallingBlockEntityRenderer {

    public VirtualFallingBlock(PacketFallingBlock wrapper) {
        super(wrapper);
    }

    @Override
    public PacketFallingBlock<VirtualFallingBlock> getWrapper() {
        return (PacketFallingBlock<VirtualFallingBlock>) super.getWrapper();
    }

    /**
     * Sends only the spawn packet, since createDataPacket here returns null.
     */
    @Override
    public void spawn(AbstractPlayer target) {
        sendPacket(target, createSpawnPacket());
    }

    @Override
    public void update() {
        // Nothing is sent while the location is not dirty; this method does not clear that flag
        // itself.
        if (!getWrapper().getLocation().isDirty()) {
            return;
        }
        AbstractLocation prev = getWrapper().getPreviousLocation();
        Vector3dc location = getWrapper().getLocation().get();
        double currentX = prev.getX();
        double currentY = prev.getY();
        double currentZ = prev.getZ();
        double newX = location.x();
        double newY = location.y();
        double newZ = location.z();
        // This is the squared distance, compared with 1 without a square root; a squared value is
        // below 1 exactly when the distance is, so the threshold is one unit. Example: (0,0,0) to
        // (0.5,0.5,0.5) gives 0.75 and is sent as velocity (0.5,0.5,0.5). (0,0,0) to (1,0,0) gives
        // 1 and is sent as a teleport.
        double distance = Math.pow(newX - currentX, 2)
                + Math.pow(newY - currentY, 2)
                + Math.pow(newZ - currentZ, 2);
        if (distance < 1) {
            AbstractVector currentVector = new AbstractVector(currentX, currentY, currentZ);
            AbstractVector newVector = new AbstractVector(newX, newY, newZ);
            // The velocity is the raw step from the previous to the new position; multiply(1)
            // leaves it unchanged.
            AbstractVector velocity = newVector.subtract(currentVector).multiply(1);
            PacketPlayOutEntityVelocity packetV = new PacketPlayOutEntityVelocity(
                    entityId,
                    new Vec3D(velocity.getX(), velocity.getY(), velocity.getZ())
            );
            sendPacket(packetV);
        } else {
            // Teleports here always reset yaw and pitch to 0.
            PacketPlayOutEntityTeleport packetTeleport = createTeleportPacket(newX, newY, newZ, 0, 0);
            sendPacket(packetTeleport);
        }
    }

    @Override
    public PacketPlayOutSpawnEntity createSpawnPacket() {
        Vector3dc location = getWrapper().getLocation().get();

        // The block data must be a CraftBlockData, or the cast throws. Its state, passed through
        // BlockBell.j, fills the int data argument that the generic spawn builder leaves at 0.
        IBlockData blockState = ((CraftBlockData) getWrapper().getBlockData().get()).getState();
        return new PacketPlayOutSpawnEntity(
                getEntityId(),
                getUniqueId(),
                location.x(), location.y(), location.z(),
                0, 0,
                EntityTypes.X,
                BlockBell.j(blockState),
                new Vec3D(0, 0, 0),
                0
        );
    }

    /**
     * Returns null, so this entity carries no metadata; spawn() sends only the spawn packet for
     * that reason.
     */
    @Override
    public PacketPlayOutEntityMetadata createDataPacket(boolean force) {
        return null;
    }
}
