/*
 * Shows a falling block to clients through packets. The spawn packet carries the block state's
 * numeric id, and no metadata packet is produced. update turns a changed location into either a
 * velocity packet or a teleport, depending on how far the entity moved from its previous location.
 */
package io.lumine.mythic.core.volatilecode.v26_3.virtual;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.volatilecode.virtual.PacketFallingBlock;

import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.bukkit.craftbukkit.block.data.CraftBlockData;
import org.joml.Vector3dc;

public class VirtualFallingBlock extends VirtualEntity implements PacketFallingBlock.PacketFallingBlockEntityRenderer {

    public VirtualFallingBlock(PacketFallingBlock wrapper) {
        super(wrapper);
    }

    @Override
    public PacketFallingBlock<VirtualFallingBlock> getWrapper() {
        return (PacketFallingBlock) super.getWrapper();
    }

    @Override
    public void spawn(AbstractPlayer target) {
        // Only the spawn packet is sent, because createDataPacket returns null for this type.
        sendPacket(target, createSpawnPacket());
    }

    @Override
    public void update() {
        // Only the location's dirty flag drives these updates; other wrapper changes send nothing
        // here.
        if (!getWrapper().getLocation().isDirty()) return;

        AbstractLocation prev = getWrapper().getPreviousLocation();
        Vector3dc location = getWrapper().getLocation().get();
        double currentX = prev.getX();
        double currentY = prev.getY();
        double currentZ = prev.getZ();
        double newX = location.x();
        double newY = location.y();
        double newZ = location.z();

        // Short moves are sent as velocity, longer ones as a teleport
        double distance = Math.pow(newX - currentX, 2) + Math.pow(newY - currentY, 2) + Math.pow(newZ - currentZ, 2);
        // The value is the squared distance, so the cut-off of 1 means one block. A move from
        // (0,0,0) to (0.6,0.6,0) gives 0.72 and a velocity of (0.6,0.6,0). A move to (1,0,0) gives
        // exactly 1 and a teleport.
        if (distance < 1) {
            AbstractVector currentVector = new AbstractVector(currentX, currentY, currentZ);
            AbstractVector newVector = new AbstractVector(newX, newY, newZ);
            // The velocity is the raw offset between the two locations; multiply(1) leaves it
            // unchanged.
            AbstractVector velocity = newVector.subtract(currentVector).multiply(1);

            ClientboundSetEntityMotionPacket packetV = new ClientboundSetEntityMotionPacket(this.entityId, new Vec3(velocity.getX(), velocity.getY(), velocity.getZ()));
            sendPacket(packetV);
        } else {
            // The teleport resets yaw and pitch to 0.
            ClientboundTeleportEntityPacket packetTeleport = createTeleportPacket(newX, newY, newZ, 0, 0);
            sendPacket(packetTeleport);
        }
    }

    @Override
    public ClientboundAddEntityPacket createSpawnPacket() {
        Vector3dc location = getWrapper().getLocation().get();
        // The wrapper's block data must be a CraftBlockData. Block.getId turns its state into the
        // number that the spawn packet's data field carries.
        BlockState blockState = ((CraftBlockData) getWrapper().getBlockData().get()).getState();
        return new ClientboundAddEntityPacket(getEntityId(), getUniqueId(), location.x(), location.y(), location.z(), 0, 0, EntityTypes.FALLING_BLOCK, Block.getId(blockState), Vec3.ZERO, 0.0);
    }

    @Override
    public ClientboundSetEntityDataPacket createDataPacket(boolean force) {
        return null;
    }
}
