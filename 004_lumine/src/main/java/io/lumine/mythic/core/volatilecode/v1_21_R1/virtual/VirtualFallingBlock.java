/*
 * Renders an entity that exists only as packets and carries a block state. spawn sends only a
 * spawn packet that includes the wrapper's block state. Each update turns a change of location
 * into either a velocity packet or a teleport. update relies on the wrapper's location dirty flag
 * and its previous location to decide what to send.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.virtual;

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

import org.bukkit.craftbukkit.v1_21_R1.block.data.CraftBlockData;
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
	 * Only the spawn packet is sent, not getSpawnPackets, so no metadata packet follows it.
	 */
	@Override
	public void spawn(AbstractPlayer target) {
		this.sendPacket(target, this.createSpawnPacket());
	}

	@Override
	public void update() {
		// Nothing is sent while the location is not dirty.
		if (!this.getWrapper().getLocation().isDirty()){
			return;
		}

		AbstractLocation prev = this.getWrapper().getPreviousLocation();
		Vector3dc location = this.getWrapper().getLocation().get();

		double currentX = prev.getX();
		double currentY = prev.getY();
		double currentZ = prev.getZ();
		double newX = location.x();
		double newY = location.y();
		double newZ = location.z();

		// This is the squared length of the move, so the check compares against one block.
		// Example: moving from (0,0,0) to (0.5,0.3,0) gives 0.34, which is under 1, so a velocity
		// of (0.5,0.3,0), the raw difference, is sent. Moving from (0,0,0) to (2,0,0) gives 4, so
		// a teleport is sent instead.
		double distance = Math.pow(newX - currentX, 2) + Math.pow(newY - currentY, 2) + Math.pow(newZ - currentZ, 2);
		if (distance < 1) {
			AbstractVector currentVector = new AbstractVector(currentX, currentY, currentZ);
			AbstractVector newVector = new AbstractVector(newX, newY, newZ);

			AbstractVector velocity = newVector.subtract(currentVector).multiply(1);

			PacketPlayOutEntityVelocity packetV = new PacketPlayOutEntityVelocity(this.entityId, new Vec3D(velocity.getX(), velocity.getY(), velocity.getZ()));

			this.sendPacket(packetV);
		} else {
			// Larger jumps are sent as the absolute new position, with yaw and pitch passed as 0.
			PacketPlayOutEntityTeleport packetTeleport = this.createTeleportPacket(newX, newY, newZ, 0, 0);

			this.sendPacket(packetTeleport);
		}
	}

	@Override
	public PacketPlayOutSpawnEntity createSpawnPacket() {
		Vector3dc location = this.getWrapper().getLocation().get();
		// The block data must be a CraftBlockData, or the cast throws. Its state goes through
		// BlockBell.i, and the result fills the argument that the base helper leaves at 0.
		IBlockData blockState = ((CraftBlockData) this.getWrapper().getBlockData().get()).getState();

		return new PacketPlayOutSpawnEntity(
				this.getEntityId(),
				this.getUniqueId(),
				location.x(),
				location.y(),
				location.z(),
				0,
				0,
				EntityTypes.O,
				BlockBell.i(blockState),
				Vec3D.b,
				0
		);
	}

	@Override
	public PacketPlayOutEntityMetadata createDataPacket(boolean force) {
		return null;
	}
}
