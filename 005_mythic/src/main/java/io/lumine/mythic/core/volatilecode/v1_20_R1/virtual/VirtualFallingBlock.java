/*
 * Shows a falling block with a given block state to tracked players and moves it on each update.
 * Short hops use velocity packets and long ones use a teleport. A reflective constructor, looked
 * up once when the class loads, builds the server-side entity at the block centre. The base class
 * supplies the player map and render-distance checks. Spawn, update and destroy are overridden to
 * send their packets through Schedulers.async().
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.virtual;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.volatilecode.virtual.PacketFallingBlock;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.reflection.Reflector;

import java.lang.reflect.Constructor;

import net.minecraft.network.protocol.Packet;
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
import org.bukkit.craftbukkit.v1_20_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_20_R1.block.data.CraftBlockData;
import org.bukkit.craftbukkit.v1_20_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class VirtualFallingBlock extends VirtualEntity implements PacketFallingBlock {

    /**
     * Resolved once in the static block. A failed lookup surfaces as a RuntimeException during
     * class initialisation, so no instance can be created.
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

    private final BlockData blockData;
    private EntityFallingBlock blockEntity;

    /**
     * blockData is kept because spawn reads its state again to build the spawn packet.
     */
    public VirtualFallingBlock(BlockData blockData, AbstractLocation location) {
        this.blockData = blockData;

        blockEntity = createBlockEntity(blockData, location);
        blockEntity.e(true);

        setNMSEntity(blockEntity);
    }

    private EntityFallingBlock createBlockEntity(BlockData blockData, AbstractLocation location) {
        WorldServer nmsWorld = ((CraftWorld) BukkitAdapter.adapt(location.getWorld())).getHandle();

        IBlockData blockState = ((CraftBlockData) blockData).getState();
        try {
            // The +0.5 on each axis centres the entity in the block: a location of (10, 64, -3)
            // places it at (10.5, 64.5, -2.5). Any failure is printed and null is returned.
            return (EntityFallingBlock) refFallingBlock.newInstance(nmsWorld, location.getX() + 0.5, location.getY() + 0.5, location.getZ() + 0.5, blockState);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public void spawn(AbstractPlayer target) {
        IBlockData blockState = ((CraftBlockData) blockData).getState();
        Player player = BukkitAdapter.adapt(target);

        // Rotation is zeroed at the current position before the spawn packet is built.
        this.getNmsEntity().a(getNmsEntity().dn(), getNmsEntity().dp(), getNmsEntity().dt(), 0.0F, 0.0F);

        // The spawn packet carries a value derived from the block state by BlockBell.i, together
        // with the entity's j().
        PacketPlayOutSpawnEntity spawnItem = new PacketPlayOutSpawnEntity(blockEntity, BlockBell.i(blockState), blockEntity.j());
        PacketPlayOutEntityMetadata data = new PacketPlayOutEntityMetadata(blockEntity.af(), getNmsEntity().aj().c());

        Schedulers.async().run(() -> {
            ((CraftPlayer) player).getHandle().c.a(spawnItem);
            ((CraftPlayer) player).getHandle().c.a(data);
        });
    }

    @Override
    public void update(AbstractLocation location) {

        Entity nmsEntity = this.getNmsEntity();
        double currentX = nmsEntity.dn();
        double currentY = nmsEntity.dp();
        double currentZ = nmsEntity.dt();
        // Uses the same +0.5 offset as creation, so update and creation positions line up.
        double newX = location.getX() + 0.5;
        double newY = location.getY() + 0.5;
        double newZ = location.getZ() + 0.5;
        this.getNmsEntity().a(newX, newY, newZ, 0f, 0f);

        // Squared 3D distance, so under 64 means a move of less than 8 blocks. Example: moving
        // from (10.5, 64.5, -2.5) to (13.5, 64.5, 1.5) gives 9 + 0 + 16 = 25, so a velocity of (3,
        // 0, 4) is sent.
        double distance = Math.pow(newX - currentX, 2) + Math.pow(newY - currentY, 2) + Math.pow(newZ - currentZ, 2);
        if (distance < 64) {
            AbstractVector currentVector = new AbstractVector(currentX, currentY, currentZ);
            AbstractVector newVector = new AbstractVector(newX, newY, newZ);
            // multiply(1) leaves the delta unchanged. The whole displacement is sent as velocity
            // and no teleport follows in this branch.
            AbstractVector velocity = newVector.subtract(currentVector).multiply(1);

            PacketPlayOutEntityVelocity packetV = new PacketPlayOutEntityVelocity(nmsEntity.af(), new Vec3D(velocity.getX(), velocity.getY(), velocity.getZ()));
            Schedulers.async().run(() -> {
                for (AbstractPlayer player : players.keySet())
                    ((CraftPlayer) player.getBukkitEntity()).getHandle().c.a(packetV);
            });
        } else {

            // If location is too far from movement, just teleport the entity
            blockEntity.b(newX, newY, newZ);
            // On each long move, metadata is sent before the teleport, and both are built after
            // b(...) has been applied to the entity.
            PacketPlayOutEntityMetadata packetData = new PacketPlayOutEntityMetadata(nmsEntity.af(), blockEntity.aj().c());
            PacketPlayOutEntityTeleport packetTeleport = new PacketPlayOutEntityTeleport(nmsEntity);

            Schedulers.async().run(() -> {
                for (AbstractPlayer player : players.keySet()) {
                    ((CraftPlayer) player.getBukkitEntity()).getHandle().c.a(packetData);
                    ((CraftPlayer) player.getBukkitEntity()).getHandle().c.a(packetTeleport);
                }
            });
        }
    }

    @Override
    public void destroy(AbstractPlayer target) {
        Player player = BukkitAdapter.adapt(target);
        // The player stays tracked but is marked not rendered, so the next render pass can spawn
        // the block again.
        players.put(target, false);

        PacketPlayOutEntityDestroy destroyPacket = new PacketPlayOutEntityDestroy(new int[]{blockEntity.af()});
        Schedulers.async().run(() -> {
            ((CraftPlayer) player).getHandle().c.a(destroyPacket);
        });
    }

    @Override
    public void destroy() {
        PacketPlayOutEntityDestroy destroyPacket = new PacketPlayOutEntityDestroy(new int[]{blockEntity.af()});

        // Schedules one async task per player, each capturing its own player. Clearing the map
        // straight after does not stop the queued sends.
        for (AbstractPlayer player : players.keySet()) {
            Schedulers.async().run(() -> {
                ((CraftPlayer) player.getBukkitEntity()).getHandle().c.a(destroyPacket);
            });
        }

        players.clear();
    }
}
