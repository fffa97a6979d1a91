/*
 * Renders a falling block that exists only in packets. Its spawn packet carries the block state
 * from the wrapper, and it produces no metadata packet. update sends nothing unless the wrapper's
 * location is dirty. When it is dirty, update compares the previous location with the current one
 * and sends a velocity packet for a short move or a teleport for a longer one.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R3.virtual;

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

import org.bukkit.craftbukkit.v1_20_R3.block.data.CraftBlockData;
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
        // Sends the spawn packet alone, without any metadata packet.
        sendPacket(target, createSpawnPacket());
    }

    @Override
    public void update() {
        if (!getWrapper().getLocation().isDirty()) return;
        AbstractLocation prev = getWrapper().getPreviousLocation();
        Vector3dc location = (Vector3dc) getWrapper().getLocation().get();

        double currentX = prev.getX();
        double currentY = prev.getY();
        double currentZ = prev.getZ();
        double newX = location.x();
        double newY = location.y();
        double newZ = location.z();
        //Check Distance
        //Less than one block use velocity, otherwise teleport
        double distance = Math.pow(newX - currentX, 2) + Math.pow(newY - currentY, 2) + Math.pow(newZ - currentZ, 2);
        if (distance < 1) {
            AbstractVector currentVector = new AbstractVector(currentX, currentY, currentZ);
            AbstractVector newVector = new AbstractVector(newX, newY, newZ);
            // The velocity is the raw position difference, and multiply(1) leaves it unchanged.
            AbstractVector velocity = newVector.subtract(currentVector).multiply(1);
            PacketPlayOutEntityVelocity packetV = new PacketPlayOutEntityVelocity(entityId, new Vec3D(velocity.getX(), velocity.getY(), velocity.getZ()));
            sendPacket(packetV);
        } else {
            // The teleport is sent with yaw and pitch at 0.
            PacketPlayOutEntityTeleport packetTeleport = createTeleportPacket(newX, newY, newZ, 0, 0);
            sendPacket(packetTeleport);
        }
    }

    @Override
    public PacketPlayOutSpawnEntity createSpawnPacket() {
        Vector3dc location = (Vector3dc) getWrapper().getLocation().get();
        // The wrapper's block data must be a CraftBlockData so that its server-side state can be
        // taken. BlockBell.i of that state becomes the spawn packet's data argument.
        IBlockData blockState = ((CraftBlockData) getWrapper().getBlockData().get()).getState();

        return new PacketPlayOutSpawnEntity(getEntityId(), getUniqueId(), location.x(), location.y(), location.z(),
                0, 0, EntityTypes.M, BlockBell.i(blockState), Vec3D.b, 0.0D);
    }

    @Override
    public PacketPlayOutEntityMetadata createDataPacket(boolean force) {
        // No metadata packet exists for this entity, so any caller of createDataPacket here
        // receives null.
        return null;
    }
}
