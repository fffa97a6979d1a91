/*
 * Renders a falling block that exists only as packets. Its spawn packet carries the wrapper's
 * block state and no metadata is sent. Location changes are pushed as velocity for short moves and
 * as teleports for long ones.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R4.virtual;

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

import org.bukkit.craftbukkit.v1_21_R4.block.data.CraftBlockData;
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
		// Sent to the target player alone.
		sendPacket(target, createSpawnPacket());
	}
	
	/*
	 * Moves shorter than one block are sent as a velocity update; longer moves teleport to the new position.
	 */
	@Override
	public void update() {
		// Nothing is sent unless the wrapper's location is dirty.
		if (!this.getWrapper().getLocation().isDirty()) return;

        AbstractLocation prev = this.getWrapper().getPreviousLocation();
        Vector3dc location = this.getWrapper().getLocation().get();
		double currentX = prev.getX();
		double currentY = prev.getY();
		double currentZ = prev.getZ();
		double newX = location.x();
		double newY = location.y();
		double newZ = location.z();
		
		// This is the squared distance, so comparing it with 1 is the same as comparing the true
		// distance with 1. From (0,0,0) to (0.6,0.8,0) gives 0.36+0.64 = 1.0, which is not below
		// 1, so the block teleports. To (0.3,0.4,0) gives 0.25, so velocity (0.3,0.4,0) is sent.
		double distance = Math.pow(newX - currentX, 2) + Math.pow(newY - currentY, 2) + Math.pow(newZ - currentZ, 2);
		if (distance < 1) {	
			AbstractVector currentVector = new AbstractVector(currentX, currentY, currentZ);
			AbstractVector newVector = new AbstractVector(newX, newY, newZ);
			AbstractVector velocity = newVector.subtract(currentVector).multiply(1);			
			PacketPlayOutEntityVelocity packetV = new PacketPlayOutEntityVelocity(entityId, new Vec3D(velocity.getX(), velocity.getY(), velocity.getZ()));
			sendPacket(packetV);

		} else {
			PacketPlayOutEntityTeleport packetTeleport = createTeleportPacket(newX, newY, newZ, 0, 0);
			sendPacket(packetTeleport);
		}

	}

	@Override
    public PacketPlayOutSpawnEntity createSpawnPacket() {	
		Vector3dc location = getWrapper().getLocation().get();
		// The block data must be a CraftBlockData. Its NMS state gives the spawn packet's data
		// value through BlockBell.j.
		IBlockData blockState = ((CraftBlockData) getWrapper().getBlockData().get()).getState();
		
		return new PacketPlayOutSpawnEntity(
				getEntityId(),
				getUniqueId(),
				location.x(), location.y(), location.z(),
				0f, 0f,
                EntityTypes.Y, // falling block
				BlockBell.j(blockState),
				Vec3D.c_2, 0);
    }

	@Override
	public PacketPlayOutEntityMetadata createDataPacket(boolean force) {
		// Always returns null: no metadata is built, so spawn sends only the spawn packet.
		return null;
	}

}
