/*
 * Renders a falling block as a packet-only entity whose block is carried inside the spawn packet,
 * so spawn sends that packet alone and createDataPacket always returns null. update turns a dirty
 * location into a motion packet, measured from the wrapper's previous location. A short move is
 * sent as a velocity and a longer one as a teleport.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7.virtual;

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

import org.bukkit.craftbukkit.v1_21_R7.block.data.CraftBlockData;
import org.joml.Vector3dc;

public class VirtualFallingBlock extends VirtualEntity implements PacketFallingBlock.PacketFallingBlockEntityRenderer {

    public VirtualFallingBlock(PacketFallingBlock wrapper) {
        super(wrapper);
    }

    @SuppressWarnings("unchecked")
    @Override
    public PacketFallingBlock<VirtualFallingBlock> getWrapper() {
        return (PacketFallingBlock<VirtualFallingBlock>) super.getWrapper();
    }

    @Override
    public void spawn(AbstractPlayer target) {
        // Sends only the spawn packet, because the block state already travels inside it.
        sendPacket(target, createSpawnPacket());
    }

    @Override
    public void update() {
        // Nothing is sent unless the location is dirty.
        if (!getWrapper().getLocation().isDirty()) return;
        AbstractLocation prev =  getWrapper().getPreviousLocation();
        Vector3dc location = getWrapper().getLocation().get();

        double currentX = prev.getX();
        double currentY = prev.getY();
        double currentZ = prev.getZ();

        double newX = location.x();
        double newY = location.y();
        double newZ = location.z();

        // This is the squared distance, so a cutoff of 1 also means one block in a straight line.
        // From (0, 0, 0) to (0.5, 0.5, 0) it is 0.5, which gives a velocity of (0.5, 0.5, 0); a
        // move to (1, 0, 0) gives exactly 1 and a teleport.
        double distance = Math.pow(newX - currentX, 2) + Math.pow(newY - currentY, 2) + Math.pow(newZ - currentZ, 2);
        if (distance < 1) {
            AbstractVector currentVector = new AbstractVector(currentX, currentY, currentZ);
            AbstractVector newVector = new AbstractVector(newX, newY, newZ);

            AbstractVector velocity = newVector.subtract(currentVector).multiply(1);
            PacketPlayOutEntityVelocity packetV = new PacketPlayOutEntityVelocity(entityId, new Vec3D(velocity.getX(), velocity.getY(), velocity.getZ()));
            sendPacket(packetV);
        } else {
            // The teleport carries zero yaw and pitch.
            PacketPlayOutEntityTeleport packetTeleport = createTeleportPacket(newX, newY, newZ, 0, 0);
            sendPacket(packetTeleport);
        }
    }

    @Override
    public PacketPlayOutSpawnEntity createSpawnPacket() {
        Vector3dc location = getWrapper().getLocation().get();
        // The block data must be a CraftBlockData. Its state is passed through BlockBell.j, and
        // the result fills the spawn packet's data argument.
        IBlockData blockState = ((CraftBlockData) getWrapper().getBlockData().get()).getState();
        return new PacketPlayOutSpawnEntity(getEntityId(), getUniqueId(), location.x(), location.y(), location.z(),
                0, 0, EntityTypes.ab, BlockBell.j(blockState), Vec3D.c_2, 0);
    }

    @Override
    public PacketPlayOutEntityMetadata createDataPacket(boolean force) {
        return null;
    }

}
