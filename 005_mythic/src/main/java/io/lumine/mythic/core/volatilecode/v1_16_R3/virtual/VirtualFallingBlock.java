/*
 * Shows a block as a falling-block entity that only chosen players see. The block data is kept so
 * that each spawn can tell the client which block to draw. Every position, at creation and on
 * update, is shifted by half a block so the entity sits at the block's centre. Updates send a
 * velocity packet for short moves and a teleport for long ones. Destroy works as in the base class
 * but takes the id from the block entity.
 */
package io.lumine.mythic.core.volatilecode.v1_16_R3.virtual;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.volatilecode.virtual.PacketFallingBlock;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;

import net.minecraft.server.v1_16_R3.BlockBell;
import net.minecraft.server.v1_16_R3.Entity;
import net.minecraft.server.v1_16_R3.EntityFallingBlock;
import net.minecraft.server.v1_16_R3.IBlockData;
import net.minecraft.server.v1_16_R3.PacketPlayOutEntityDestroy;
import net.minecraft.server.v1_16_R3.PacketPlayOutEntityMetadata;
import net.minecraft.server.v1_16_R3.PacketPlayOutEntityTeleport;
import net.minecraft.server.v1_16_R3.PacketPlayOutEntityVelocity;
import net.minecraft.server.v1_16_R3.PacketPlayOutSpawnEntity;
import net.minecraft.server.v1_16_R3.Vec3D;
import net.minecraft.server.v1_16_R3.WorldServer;

import org.bukkit.block.data.BlockData;
import org.bukkit.craftbukkit.v1_16_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_16_R3.block.data.CraftBlockData;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class VirtualFallingBlock extends VirtualEntity implements PacketFallingBlock {

    /**
     * Kept as Bukkit data and converted to a server block state again on each spawn.
     */
    private final BlockData blockData;
    private EntityFallingBlock blockEntity;


    public VirtualFallingBlock(BlockData blockData, AbstractLocation location) {

        this.blockData = blockData;

        this.blockEntity = createBlockEntity(blockData, location);
        // The no-gravity flag is part of the entity's metadata, which each spawn sends along.
        this.blockEntity.setNoGravity(true);

        this.setNMSEntity(blockEntity);
    }

    private EntityFallingBlock createBlockEntity(BlockData blockData, AbstractLocation location) {
        WorldServer nmsWorld = ((CraftWorld) BukkitAdapter.adapt(location.getWorld())).getHandle();

        IBlockData blockState = ((CraftBlockData) blockData).getState();

        // Adding 0.5 on each axis centres the entity in the block at the given coordinates; a
        // location of (10, 64, -3) gives (10.5, 64.5, -2.5).
        return new EntityFallingBlock(nmsWorld, location.getX() + 0.5, location.getY() + 0.5, location.getZ() + 0.5, blockState);
    }

    @Override
    public void spawn(AbstractPlayer target) {
        IBlockData blockState = ((CraftBlockData) this.blockData).getState();

        Player player = (Player) BukkitAdapter.adapt(target);

        getNmsEntity().setPositionRotation(getNmsEntity().locX(), getNmsEntity().locY(), getNmsEntity().locZ(), 0, 0);

        // The combined id of the block state goes in the spawn packet's data field, which is how
        // the client learns which block to show.
        PacketPlayOutSpawnEntity spawnItem = new PacketPlayOutSpawnEntity(this.blockEntity, BlockBell.getCombinedId(blockState));
        PacketPlayOutEntityMetadata data = new PacketPlayOutEntityMetadata(this.blockEntity.getId(), this.getNmsEntity().getDataWatcher(), true);

        Schedulers.async().run(() -> {
            ((CraftPlayer) player).getHandle().playerConnection.sendPacket(spawnItem);
            ((CraftPlayer) player).getHandle().playerConnection.sendPacket(data);
        });
    }

    @Override
    public void update(AbstractLocation location) {
        Entity nmsEntity = this.getNmsEntity();

        double currentX = nmsEntity.locX();
        double currentY = nmsEntity.locY();
        double currentZ = nmsEntity.locZ();

        double newX = location.getX() + 0.5;
        double newY = location.getY() + 0.5;
        double newZ = location.getZ() + 0.5;

        // The server object moves first, so the teleport packet built below reads the new
        // position.
        getNmsEntity().setPositionRotation(newX,
                newY,
                newZ, 0, 0);

        // This is the squared length of the move, so under 64 means under 8 blocks. A move from
        // (0.5, 64.5, 0.5) to (3.5, 64.5, 4.5) gives 9 + 0 + 16 = 25, so the velocity path is
        // taken.
        double distance = Math.pow(newX - currentX, 2) + Math.pow(newY - currentY, 2) + Math.pow(newZ - currentZ, 2);
        if (distance < 64) {
            AbstractVector currentVector = new AbstractVector(currentX, currentY, currentZ);
            AbstractVector newVector = new AbstractVector(newX, newY, newZ);

            // The whole displacement becomes the velocity, (3, 0, 4) in that example; multiplying
            // by 1 leaves it as is.
            AbstractVector velocity = newVector.subtract(currentVector).multiply(1);

            PacketPlayOutEntityVelocity packetV = new PacketPlayOutEntityVelocity(nmsEntity.getId(), new Vec3D(velocity.getX(), velocity.getY(), velocity.getZ()));

            Schedulers.async().run(() -> {
                for (AbstractPlayer player : this.players.keySet()) {
                    ((CraftPlayer) player.getBukkitEntity()).getHandle().playerConnection.sendPacket(packetV);
                }
            });
        } else {
            // Moves of 8 blocks or more are sent as metadata plus an absolute teleport instead.
            this.blockEntity.teleportAndSync(newX, newY, newZ);

            PacketPlayOutEntityMetadata packetData = new PacketPlayOutEntityMetadata(nmsEntity.getId(), this.blockEntity.getDataWatcher(), true);
            PacketPlayOutEntityTeleport packetTeleport = new PacketPlayOutEntityTeleport(nmsEntity);

            Schedulers.async().run(() -> {
                for (AbstractPlayer player : this.players.keySet()) {
                    ((CraftPlayer) player.getBukkitEntity()).getHandle().playerConnection.sendPacket(packetData);
                    ((CraftPlayer) player.getBukkitEntity()).getHandle().playerConnection.sendPacket(packetTeleport);
                }
            });
        }
    }

    @Override
    public void destroy(AbstractPlayer target) {
        Player player = (Player) BukkitAdapter.adapt(target);

        // The block entity is the one passed to setNMSEntity, so its id matches the one the base
        // class tracks.
        this.players.remove(target);

        PacketPlayOutEntityDestroy destroyPacket = new PacketPlayOutEntityDestroy(new int[]{this.blockEntity.getId()});
        Schedulers.async().run(() -> ((CraftPlayer) player).getHandle().playerConnection.sendPacket(destroyPacket));
    }

    @Override
    public void destroy() {
        PacketPlayOutEntityDestroy destroyPacket = new PacketPlayOutEntityDestroy(new int[]{this.blockEntity.getId()});
        for (AbstractPlayer player : this.players.keySet()) {
            Schedulers.async().run(() -> ((CraftPlayer) player.getBukkitEntity()).getHandle().playerConnection.sendPacket(destroyPacket));
        }
        this.players.clear();
    }
}
