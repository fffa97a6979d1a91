/*
 * Renders a packet-only falling block. The block state is carried in the spawn packet itself, and
 * no metadata is ever produced. spawn sends only the spawn packet. update turns each location
 * change into either a velocity packet, for short moves, or a teleport, for moves of one block or
 * more, measured from the wrapper's previous location.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R5.virtual;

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

import org.bukkit.craftbukkit.v1_21_R5.block.data.CraftBlockData;
import org.joml.Vector3dc;

public class VirtualFallingBlock extends VirtualEntity implements PacketFallingBlock.PacketFallingBlockEntityRenderer {

    public VirtualFallingBlock(PacketFallingBlock wrapper) {
        super(wrapper);
    }

    @Override
    public PacketFallingBlock<VirtualFallingBlock> getWrapper() {
        // The cast holds because the only constructor takes a PacketFallingBlock and passes it to
        // the superclass.
        return (PacketFallingBlock) super.getWrapper();
    }

    /* ################################################## */
    /* ####################  SPAWNING  ################## */
    /* ################################################## */

    @Override
    public void spawn(AbstractPlayer target) {
        // Only the spawn packet is sent, because createDataPacket here never yields metadata.
        sendPacket(target, createSpawnPacket());
    }

    @Override
    public void update() {
        // Nothing is sent unless the location has changed.
        if (!getWrapper().getLocation().isDirty()) {
            return;
        }
        final AbstractLocation prev = getWrapper().getPreviousLocation();
        final Vector3dc location = getWrapper().getLocation().get();
        final double currentX = prev.getX();
        final double currentY = prev.getY();
        final double currentZ = prev.getZ();
        final double newX = location.x();
        final double newY = location.y();
        final double newZ = location.z();
        // This is the squared distance. Comparing it with 1 gives the same result as comparing the
        // true distance with 1 block, without a square root.
        final double distance = (Math.pow((newX - currentX), 2) + Math.pow((newY - currentY), 2) + Math.pow((newZ - currentZ), 2));
        // For example, moving from (0,0,0) to (0.5,0.5,0) gives 0.5, which sends velocity
        // (0.5,0.5,0). Moving to (2,0,0) gives 4, which sends a teleport.
        if (distance < 1) {
            final AbstractVector currentVector = new AbstractVector(currentX, currentY, currentZ);
            final AbstractVector newVector = new AbstractVector(newX, newY, newZ);
            final AbstractVector velocity = newVector.subtract(currentVector).multiply(1);
            // The velocity is the raw position delta for this update, sent through the
            // one-argument sendPacket.
            final PacketPlayOutEntityVelocity packetV = new PacketPlayOutEntityVelocity(entityId, new Vec3D(velocity.getX(), velocity.getY(), velocity.getZ()));
            sendPacket(packetV);
        } else {
            // The teleport uses absolute coordinates with yaw and pitch both 0.
            final PacketPlayOutEntityTeleport packetTeleport = createTeleportPacket(newX, newY, newZ, 0, 0);
            sendPacket(packetTeleport);
        }
    }

    @Override
    public PacketPlayOutSpawnEntity createSpawnPacket() {
        final Vector3dc location = getWrapper().getLocation().get();
        // The block data must be a CraftBlockData to reach its native state; any other type throws
        // a ClassCastException.
        final IBlockData blockState = ((CraftBlockData) getWrapper().getBlockData().get()).getState();
        // The block state is packed into the spawn packet's data value through BlockBell.j, with
        // type EntityTypes.Y.
        return new PacketPlayOutSpawnEntity(
                getEntityId(),
                getUniqueId(),
                location.x(),  // X
                location.y(),  // Y
                location.z(),  // Z
                0,
                0,
                EntityTypes.Y,
                BlockBell.j(blockState),
                Vec3D.c_2,
                0);
    }

    /* ################################################## */
    /* ###################  PACKET  ##################### */
    /* ################################################## */

    @Override
    public PacketPlayOutEntityMetadata createDataPacket(boolean force) {
        // Always returns null, whether or not force is set.
        return null;
    }

}
