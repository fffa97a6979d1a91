/*
 * Shows a falling block that exists only as packets. Spawning sends the spawn packet alone, whose
 * data value comes from the wrapper's block data. createDataPacket always returns null, so this
 * type never sends metadata. update compares the previous and current location and sends a
 * velocity packet for short steps or a teleport for longer moves.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R6.virtual;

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

import org.bukkit.craftbukkit.v1_21_R6.block.data.CraftBlockData;
import org.joml.Vector3dc;

public class VirtualFallingBlock extends VirtualEntity implements PacketFallingBlock.PacketFallingBlockEntityRenderer {

    public VirtualFallingBlock(PacketFallingBlock wrapper) {
        super(wrapper);
    }

    @Override
    public PacketFallingBlock<VirtualFallingBlock> getWrapper() {
        return (PacketFallingBlock<VirtualFallingBlock>) super.getWrapper();
    }

    @Override
    public void spawn(AbstractPlayer target) {
        // Replaces the inherited spawn sequence with the spawn packet alone, since there is no
        // metadata to send.
        sendPacket(target, createSpawnPacket());
    }

    @Override
    public void update() {
        // Nothing is sent unless the location changed.
        if (!getWrapper().getLocation().isDirty()) return;
        AbstractLocation prev = getWrapper().getPreviousLocation();
        Vector3dc location = getWrapper().getLocation().get();
        double currentX = prev.getX();
        double currentY = prev.getY();
        double currentZ = prev.getZ();
        double newX = location.x();
        double newY = location.y();
        double newZ = location.z();

        // This is the squared distance, so the cutoff of 1 below also equals a straight distance
        // of 1 block. For example, a move from (0,0,0) to (0.6,0,0.6) gives 0.72 and is sent as
        // velocity.
        double distance = Math.pow(newX - currentX, 2) +
                Math.pow(newY - currentY, 2) +
                Math.pow(newZ - currentZ, 2);

        // Short moves are sent as velocity, longer ones as a teleport
        if (distance < 1) {
            AbstractVector currentVector = new AbstractVector(currentX, currentY, currentZ);
            AbstractVector newVector = new AbstractVector(newX, newY, newZ);
            // The velocity is the raw position difference. In the example above it is (0.6, 0,
            // 0.6).
            AbstractVector velocity = newVector.subtract(currentVector).multiply(1);
            PacketPlayOutEntityVelocity packetV = new PacketPlayOutEntityVelocity(entityId, new Vec3D(velocity.getX(), velocity.getY(), velocity.getZ()));
            sendPacket(packetV);
        } else {
            // Longer moves jump straight to the new position, with yaw and pitch of 0.
            PacketPlayOutEntityTeleport packetTeleport = createTeleportPacket(newX, newY, newZ, 0, 0);
            sendPacket(packetTeleport);
        }
    }

    @Override
    public PacketPlayOutSpawnEntity createSpawnPacket() {
        Vector3dc location = getWrapper().getLocation().get();
        // The wrapper's block data must be a CraftBlockData. Its server state is turned into the
        // spawn packet's data value through BlockBell.j.
        IBlockData blockState = ((CraftBlockData) getWrapper().getBlockData().get()).getState();
        return new PacketPlayOutSpawnEntity(getEntityId(), getUniqueId(), location.x(), location.y(), location.z(), 0.0f, 0.0f, EntityTypes.aa, BlockBell.j(blockState), Vec3D.c_2, 0);
    }

    @Override
    public PacketPlayOutEntityMetadata createDataPacket(boolean force) {
        return null;
    }
}
