/*
 * Shows a falling block to players through packets only: the spawn packet carries the wrapper's
 * block state, and no metadata is produced. update() turns a changed position into a velocity
 * packet for short moves or a teleport packet for longer ones, measured from the wrapper's
 * previous location.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.virtual;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.volatilecode.virtual.PacketFallingBlock;
import io.lumine.mythic.bukkit.BukkitAdapter;

import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutEntityTeleport;
import net.minecraft.network.protocol.game.PacketPlayOutEntityVelocity;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.block.BlockBell;
import net.minecraft.world.level.block.state.IBlockData;
import net.minecraft.world.phys.Vec3D;

import org.bukkit.craftbukkit.v1_20_R1.block.data.CraftBlockData;
import org.bukkit.craftbukkit.v1_20_R1.entity.CraftPlayer;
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
     * Spawn the entity for the player.
     *
     * @param target the player to spawn the falling block for
     */
    @Override
    public void spawn(AbstractPlayer target) {
        var player = BukkitAdapter.adapt(target);

        // Only the spawn packet is sent, directly on the player's connection, and no metadata
        // follows. The adapted player must be a CraftPlayer for this cast.
        var packetSpawn = createSpawnPacket();
        ((CraftPlayer) player).getHandle().c.a(packetSpawn);
    }

    /**
     * Update the entity
     */
    @Override
    public void update() {
        // Nothing is sent unless the wrapper's location reports dirty.
        if(!getWrapper().getLocation().isDirty()) {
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

        // This is the squared length of the move, compared with 1, which gives the same split as a
        // one-block distance. A move from (0,0,0) to (0.5,0.5,0) sums to 0.5 and sends velocity; a
        // move to (2,0,0) sums to 4 and teleports.
        double distance = Math.pow(newX - currentX, 2) + Math.pow(newY - currentY, 2) + Math.pow(newZ - currentZ, 2);
        if(distance < 1) {
            var currentVector = new AbstractVector(currentX, currentY, currentZ);
            var newVector = new AbstractVector(newX, newY, newZ);
            // The velocity is the whole displacement, so a move of (0.5, 0.5, 0) is sent as
            // velocity (0.5, 0.5, 0).
            var velocity = newVector.subtract(currentVector).multiply(1);
            var packetV = new PacketPlayOutEntityVelocity(entityId, new Vec3D(velocity.getX(), velocity.getY(), velocity.getZ()));
            sendPacket(packetV);

        } else {
            // Teleports to the new position with yaw and pitch 0.
            var packetTeleport = createTeleportPacket(newX, newY, newZ, 0, 0);
            sendPacket(packetTeleport);
        }
    }

    /**
     * Creates the spawn packet for the entity.
     *
     * @return the spawn packet
     */
    @Override
    public PacketPlayOutSpawnEntity createSpawnPacket() {
        Vector3dc location = getWrapper().getLocation().get();
        // The wrapper's block data must be a CraftBlockData or this cast throws. Its underlying
        // state is what the spawn packet carries.
        IBlockData blockState = ((CraftBlockData) getWrapper().getBlockData().get()).getState();
        // Same arguments as the VirtualEntity helper, except the one after the type, which comes
        // from the block state through BlockBell.i instead of 0.
        return new PacketPlayOutSpawnEntity(
                getEntityId(),
                getUniqueId(),
                location.x(),
                location.y(),
                location.z(),
                0,
                0,
                EntityTypes.L,
                BlockBell.i(blockState),
                Vec3D.b,
                0
        );
    }

    @Override
    public PacketPlayOutEntityMetadata createDataPacket(boolean force) {
        // Returns null, the value VirtualTextDisplay uses for nothing to send, so no metadata
        // packet is built for falling blocks.
        return null;
    }
}
