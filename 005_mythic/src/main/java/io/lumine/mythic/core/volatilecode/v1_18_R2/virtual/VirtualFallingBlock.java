/*
 * Shows a block as a falling-block entity to chosen players through packets only. The block's
 * state comes from the Bukkit BlockData, and the entity is created through a constructor found by
 * reflection. Every position is shifted by half a block, so the entity sits centred on the block
 * the location points at. Visibility tracking comes from VirtualEntity; this class replaces spawn,
 * update and both destroy methods. For short moves it sends a velocity packet, and for long ones a
 * metadata and teleport pair.
 */
package io.lumine.mythic.core.volatilecode.v1_18_R2.virtual;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.volatilecode.virtual.PacketFallingBlock;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.reflection.Reflector;

import java.lang.reflect.Constructor;

import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutEntityTeleport;
import net.minecraft.network.protocol.game.PacketPlayOutEntityVelocity;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.EntityFallingBlock;
import net.minecraft.world.level.World;
import net.minecraft.world.level.block.BlockBell;
import net.minecraft.world.level.block.state.IBlockData;
import net.minecraft.world.phys.Vec3D;

import org.bukkit.block.data.BlockData;
import org.bukkit.craftbukkit.v1_18_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_18_R2.block.data.CraftBlockData;
import org.bukkit.craftbukkit.v1_18_R2.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class VirtualFallingBlock extends VirtualEntity implements PacketFallingBlock {
    private final BlockData blockData;
    private EntityFallingBlock blockEntity;
    /**
     * Looked up once when the class loads. If the lookup fails, the RuntimeException thrown from
     * the static block makes class initialisation fail, and no instance can be made.
     */
    private static Constructor<?> refFallingBlock;

    static {
        try {
            refFallingBlock = Reflector.getConstructor(EntityFallingBlock.class, World.class, Double.class, Double.class, Double.class, IBlockData.class);
            refFallingBlock.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * blockData must be a CraftBlockData, since both creation and spawn cast it.
     */
    public VirtualFallingBlock(BlockData blockData, AbstractLocation location) {
        this.blockData = blockData;
        this.blockEntity = createBlockEntity(blockData, location);
        this.blockEntity.e(true);
        setNMSEntity(blockEntity);
    }

    /**
     * A location at (10, 64, -3) gives an entity at (10.5, 64.5, -2.5). On any failure, the stack
     * trace is printed and null is returned to the constructor.
     */
    private EntityFallingBlock createBlockEntity(BlockData blockData, AbstractLocation location) {
        WorldServer nmsWorld = ((CraftWorld) BukkitAdapter.adapt(location.getWorld())).getHandle();
        IBlockData blockState = ((CraftBlockData) blockData).getState();
        try {
            return (EntityFallingBlock) refFallingBlock.newInstance(nmsWorld, location.getX() + 0.5, location.getY() + 0.5, location.getZ() + 0.5, blockState);
        } catch (Throwable ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Before each spawn, the rotation is reset to 0, 0 while the position is kept. The spawn
     * packet carries an extra value computed from the block state with BlockBell.i, and the
     * metadata is sent after it in the same task.
     */
    public void spawn(AbstractPlayer target) {
        IBlockData blockState = ((CraftBlockData) blockData).getState();

        Player player = BukkitAdapter.adapt(target);
        getNmsEntity().a(getNmsEntity().dc(), getNmsEntity().de(), getNmsEntity().di(), 0.0f, 0.0f);
        PacketPlayOutSpawnEntity spawnItem = new PacketPlayOutSpawnEntity(this.blockEntity, BlockBell.i(blockState));
        PacketPlayOutEntityMetadata data = new PacketPlayOutEntityMetadata(this.blockEntity.ae(), getNmsEntity().ai(), true);
        Schedulers.async().run(() -> {
            ((CraftPlayer) player).getHandle().b.a(spawnItem); // Spawn
            ((CraftPlayer) player).getHandle().b.a(data); // Metadata!
        });
    }

    /**
     * The squared distance between the old and new centred positions chooses the packets. Under
     * 64, meaning a move shorter than 8 blocks, players get only a velocity packet; otherwise they
     * get metadata and a teleport.
     */
    public void update(AbstractLocation location) {
        Entity nmsEntity = getNmsEntity();
        double currentX = nmsEntity.dc();
        double currentY = nmsEntity.de();
        double currentZ = nmsEntity.di();

        double newX = location.getX() + 0.5;
        double newY = location.getY() + 0.5;
        double newZ = location.getZ() + 0.5;

        // The old coordinates are already saved, so moving the entity first still leaves the
        // distance correct while the teleport packet is built from the new position.
        getNmsEntity().a(newX, newY, newZ, 0.0f, 0.0f); // Update the actual entity

        // Example: a move from (0.5, 64.5, 0.5) to (3.5, 68.5, 0.5) gives 9 + 16 = 25, which is
        // below 64, so a velocity of (3, 4, 0) is sent. multiply(1) leaves the difference
        // unchanged.
        double distance = Math.pow(newX - currentX, 2) + Math.pow(newY - currentY, 2) + Math.pow(newZ - currentZ, 2);
        if (distance < 8 * 8) {

            AbstractVector currentVector = new AbstractVector(currentX, currentY, currentZ);
            AbstractVector newVector = new AbstractVector(newX, newY, newZ);
            AbstractVector velocity = newVector.subtract(currentVector).multiply(1);
            PacketPlayOutEntityVelocity packetVelocity = new PacketPlayOutEntityVelocity(nmsEntity.ae(), new Vec3D(velocity.getX(), velocity.getY(), velocity.getZ()));
            Schedulers.async().run(() -> {
                for (AbstractPlayer player : players.keySet()) {
                    ((CraftPlayer) player.getBukkitEntity()).getHandle().b.a(packetVelocity);
                }
            });
        } else {
            // Far moves set the centred location, so the teleport carries coordinates with
            // the +0.5 offset.
            this.blockEntity.b(newX, newY, newZ);
            PacketPlayOutEntityMetadata packetData = new PacketPlayOutEntityMetadata(nmsEntity.ae(), blockEntity.ai(), true);
            PacketPlayOutEntityTeleport packetTeleport = new PacketPlayOutEntityTeleport(nmsEntity);
            Schedulers.async().run(() -> {
                for (AbstractPlayer player : players.keySet()) {
                    ((CraftPlayer) player.getBukkitEntity()).getHandle().b.a(packetData);
                    ((CraftPlayer) player.getBukkitEntity()).getHandle().b.a(packetTeleport);
                }
            });
        }

    }

    public void destroy(AbstractPlayer target) {
        Player player = BukkitAdapter.adapt(target);
        // As in the base class, the viewer stays in the map, marked not spawned, so a later
        // updateRenderedPlayers can spawn it again.
        this.players.put(target, false);
        PacketPlayOutEntityDestroy destroyPacket = new PacketPlayOutEntityDestroy(new int[]{this.blockEntity.ae()});
        Schedulers.async().run(() -> ((CraftPlayer) player).getHandle().b.a(destroyPacket));
    }

    /**
     * Works like the base destroy: one shared packet, one task per viewer, and the map emptied
     * right away.
     */
    public void destroy() {
        PacketPlayOutEntityDestroy destroyPacket = new PacketPlayOutEntityDestroy(new int[]{this.blockEntity.ae()});
        for (AbstractPlayer player : players.keySet()) {
            Schedulers.async().run(() -> ((CraftPlayer) player.getBukkitEntity()).getHandle().b.a(destroyPacket));
        }
        this.players.clear();
    }
}
