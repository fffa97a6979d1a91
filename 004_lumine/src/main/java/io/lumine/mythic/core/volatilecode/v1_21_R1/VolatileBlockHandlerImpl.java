/*
 * Implements the block-related volatile operations on top of the server's internal classes. It
 * sends client-only block changes (one block, or many grouped by chunk section), block damage
 * animations and short-lived thrown falling blocks. It also makes real world changes: neighbour
 * updates, briefly powering a block, firing a piston, and pushing blocks the way a piston would.
 * Each method turns the abstract adapter types into Bukkit objects through BukkitAdapter and then
 * into server handles through the CraftBukkit casts before building packets or changing the world.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import io.lumine.mythic.api.adapters.AbstractBlock;
import io.lumine.mythic.api.adapters.AbstractDirection;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.volatilecode.handlers.VolatileBlockHandler;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.adapters.BukkitBlock;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.reflection.Reflector;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.volatilecode.VolatileCodeEnabled_v1_21_R1;

import it.unimi.dsi.fastutil.shorts.ShortArraySet;

import java.lang.reflect.Constructor;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.function.Predicate;

import net.minecraft.core.BlockPosition;
import net.minecraft.core.EnumDirection;
import net.minecraft.core.SectionPosition;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBundlePacket;
import net.minecraft.network.protocol.game.PacketListenerPlayOut;
import net.minecraft.network.protocol.game.PacketPlayOutBlockAction;
import net.minecraft.network.protocol.game.PacketPlayOutBlockBreakAnimation;
import net.minecraft.network.protocol.game.PacketPlayOutBlockChange;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;
import net.minecraft.network.protocol.game.PacketPlayOutEntityVelocity;
import net.minecraft.network.protocol.game.PacketPlayOutMultiBlockChange;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.server.level.WorldServer;
import net.minecraft.tags.TagsBlock;
import net.minecraft.world.entity.item.EntityFallingBlock;
import net.minecraft.world.level.World;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.piston.BlockPiston;
import net.minecraft.world.level.block.piston.BlockPistonMoving;
import net.minecraft.world.level.block.piston.PistonExtendsChecker;
import net.minecraft.world.level.block.state.IBlockData;
import net.minecraft.world.level.block.state.properties.BlockProperties;
import net.minecraft.world.level.block.state.properties.BlockPropertyPistonType;
import net.minecraft.world.phys.Vec3D;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Powerable;
import org.bukkit.block.data.type.Piston;
import org.bukkit.craftbukkit.v1_21_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R1.block.data.CraftBlockData;
import org.bukkit.craftbukkit.v1_21_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class VolatileBlockHandlerImpl implements VolatileBlockHandler {

    private final VolatileCodeEnabled_v1_21_R1 handler;

    public VolatileBlockHandlerImpl(VolatileCodeEnabled_v1_21_R1 handler) {
        this.handler = handler;
    }

    @Override
    public void sendBlockChange(Collection<AbstractPlayer> audience, AbstractLocation location, AbstractBlock block) {
        // The position is built from the block coordinates, so any fractional part of the location
        // is dropped.
        BlockPosition blockPosition = new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ());
        IBlockData blockState;
        // A null block falls back to the state held by the world handle at this position, so
        // players see the real block again. Any block that is not a BukkitBlock makes the method
        // return without sending anything.
        if (block == null) {
            WorldServer nmsWorld = ((CraftWorld) BukkitAdapter.adapt(location).getWorld()).getHandle();
            blockState = nmsWorld.a_(blockPosition);
        } else if (block instanceof BukkitBlock) {
            BukkitBlock bukkitBlock = (BukkitBlock) block;
            blockState = ((CraftBlockData) bukkitBlock.getBlockData()).getState();
        } else {
            return;
        }

        // One packet is built and the same instance goes to every player in the audience; an empty
        // audience sends nothing.
        PacketPlayOutBlockChange packet = new PacketPlayOutBlockChange(blockPosition, blockState);

        // Send packet to all players
        for (AbstractPlayer player : audience) {
            EntityPlayer nmsPlayer = ((CraftPlayer) BukkitAdapter.adapt(player)).getHandle();
            nmsPlayer.c.b(packet);
        }
    }
    
    @Override
    public void sendMultiBlockChange(Collection<AbstractPlayer> audience, Map<AbstractLocation, AbstractBlock> changeMap) {
        // Returns early so no players are looked up for an empty map.
        if (changeMap.isEmpty()) return;

        for (PacketPlayOutMultiBlockChange packet : getSectionUpdatePackets(changeMap)) {
            // Send packet to all players
            for (AbstractPlayer player : audience) {
                EntityPlayer nmsPlayer = ((CraftPlayer) BukkitAdapter.adapt(player)).getHandle();
                nmsPlayer.c.b(packet);
            }
        }
    }


    /**
     * Groups the changes by chunk section and builds one multi-block packet per section. A
     * LinkedHashMap at both levels keeps the sections and the blocks inside each section in the
     * order the caller's map iterates.
     */
    public static Collection<PacketPlayOutMultiBlockChange> getSectionUpdatePackets(Map<AbstractLocation, AbstractBlock> changeMap) {
        Map<SectionPosition, Map<Short, IBlockData>> blocksMap = Maps.newLinkedHashMap();
        for (Entry<AbstractLocation, AbstractBlock> entry : changeMap.entrySet()) {
            AbstractLocation location = entry.getKey();
            WorldServer nmsWorld = ((CraftWorld) BukkitAdapter.adapt(location).getWorld()).getHandle();
            AbstractBlock aBlockData = entry.getValue();
            BlockPosition blockPosition = new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ());
            SectionPosition section = SectionPosition.a(blockPosition);

            // The inner map is created on first sight of a section, so later entries in the same
            // section add to it.
            if (!blocksMap.containsKey(section)) blocksMap.put(section, Maps.newLinkedHashMap());
            IBlockData blockState;
            if (aBlockData == null) {
                blockState = nmsWorld.a_(blockPosition);
            } else if (aBlockData instanceof BukkitBlock) {
                BukkitBlock bukkitBlock = (BukkitBlock) aBlockData;
                blockState = ((CraftBlockData) bukkitBlock.getBlockData()).getState();
            } else {
                continue;
            }
            // Keyed by the short the section position class derives from the block position. A
            // second change to the same position replaces the earlier state rather than adding a
            // duplicate.
            blocksMap.get(section).put(SectionPosition.b(blockPosition), blockState);
        }

        Collection<PacketPlayOutMultiBlockChange> packets = Lists.newArrayList();
        for (Entry<SectionPosition, Map<Short, IBlockData>> entry : blocksMap.entrySet()) {
            SectionPosition section = entry.getKey();
            // The short keys and the state array both come from the same LinkedHashMap, so the key
            // at each index lines up with the state at that index. For example, keys k1, k2 with
            // states s1, s2 give the set {k1, k2} and the array [s1, s2].
            ShortArraySet shortArraySet = new ShortArraySet();
            shortArraySet.addAll(entry.getValue().keySet());
            IBlockData[] blockData = entry.getValue().values().toArray(new IBlockData[0]);
            packets.add(new PacketPlayOutMultiBlockChange(section, shortArraySet, blockData));
        }

        return packets;
    }

    @Override
    public void applyPhysics(Block target) {
        // The target's current block type is read and passed on, so the world keeps its state and
        // only the neighbours are notified.
        Location location = target.getLocation();
        WorldServer world = ((CraftWorld) location.getWorld()).getHandle();
        BlockPosition blockposition = new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ());
        IBlockData iblockdata = world.a_(blockposition);
        net.minecraft.world.level.block.Block block = iblockdata.b();

        // Notify the neighbours without changing the state
        world.b(blockposition, block);
    }

    @Override
    public void togglePowerable(AbstractLocation location) {
        // A zero duration still schedules the reset through runLater instead of running it inline.
        togglePowerable(location, 0L);
    }

    @Override
    public void togglePowerable(AbstractLocation location, long duration) {
        Location l = BukkitAdapter.adapt(location);
        Block block = l.getWorld().getBlockAt(l);
        BlockData bd = block.getBlockData();
        // Blocks that are not Powerable are left alone and nothing is scheduled.
        if (bd instanceof Powerable) {
            Powerable pbd = (Powerable) bd;
            // Powered is set to true whatever the block's previous state, and the neighbours are
            // told after each change.
            pbd.setPowered(true);
            block.setBlockData(pbd);
            applyPhysics(block);

            // The scheduled task reuses the same BlockData object and sets it to unpowered, so the
            // block always ends unpowered, even if it started powered.
            Schedulers.of(l).runLater(() -> {
                pbd.setPowered(false);
                block.setBlockData(pbd);
                applyPhysics(block);
            }, duration);
        }
    }

    @Override
    public void togglePiston(AbstractLocation target) {
        Location location = BukkitAdapter.adapt(target);
        Block block = location.getBlock();
        // Only the plain piston material is accepted, so other materials are logged at mechanic
        // debug level and ignored.
        if (block.getType() != Material.PISTON) {
            MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Location was not piston");
            return;
        }
        BlockData bd = block.getBlockData();
        Piston redstone = (Piston) bd;
        boolean extended = redstone.isExtended();
        // The Bukkit facing name must match a server direction constant; otherwise valueOf throws
        // IllegalArgumentException.
        net.minecraft.core.EnumDirection facing = net.minecraft.core.EnumDirection.valueOf(((Directional) bd).getFacing().name());

        // An extended piston is first set back to retracted so that the extend below always starts
        // from a retracted state.
        if (extended) {
            redstone.setExtended(false);
            block.setBlockData(redstone);
        }

        redstone.setExtended(true);
        block.setBlockData(redstone);

        WorldServer world = ((CraftWorld) location.getWorld()).getHandle();
        BlockPosition blockposition = new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ());
        IBlockData iblockdata = world.a_(blockposition);
        // The block state is read back after the extend so the static piston call works on the
        // updated data.
        boolean pushed = BlockPiston.a(iblockdata, world, blockposition, facing, true, facing.g());
        // When that call returns false the piston is set back to retracted, so a failed push
        // leaves no extended piston without a head.
        if (!pushed) {
            redstone.setExtended(false);
            block.setBlockData(redstone);
        }
    }

    @Override
    public void throwBlock(AbstractLocation target, Material material, AbstractVector velocity, int duration, boolean hideSourceBlock) {
        Location location = BukkitAdapter.adapt(target);
        // The falling block's position comes from the target's block coordinates, while the world
        // comes from the adapted Bukkit location.
        BlockPosition blockPosition = new BlockPosition(target.getBlockX(), target.getBlockY(), target.getBlockZ());
        CraftWorld bukkitWorld = (CraftWorld) location.getWorld();
        WorldServer nmsWorld = bukkitWorld.getHandle();

        IBlockData blockState;
        if (material == null) {
            blockState = nmsWorld.a_(blockPosition);
        } else {
            // A null material throws the block already at the target; otherwise a fresh default
            // state is made for the given material.
            blockState = ((CraftBlockData) Bukkit.createBlockData(material)).getState();
        }

        try {
            // The constructor is looked up with boxed Double parameters and made accessible before
            // use.
            Constructor<?> ref = Reflector.getConstructor(EntityFallingBlock.class, World.class, Double.class, Double.class, Double.class, IBlockData.class);
            ref.setAccessible(true);

            // The offsets place the entity at the horizontal centre of the block and one block
            // above it. For a target at 10, 64, -3 it spawns at 10.5, 65, -2.5.
            EntityFallingBlock block = (EntityFallingBlock) ref.newInstance(nmsWorld, target.getBlockX() + 0.5, target.getBlockY() + 1, target.getBlockZ() + 0.5, blockState);

            List<Packet<? super PacketListenerPlayOut>> sendPackets = new ArrayList<>();
            List<Packet<? super PacketListenerPlayOut>> removePackets = new ArrayList<>();

            // Add spawn and velocity packet
            sendPackets.add(new PacketPlayOutSpawnEntity(block, net.minecraft.world.level.block.Block.i(blockState), blockPosition));
            // The velocity is sent as a packet for the entity's id, so only clients see the
            // motion.
            sendPackets.add(new PacketPlayOutEntityVelocity(block.an(), new Vec3D(velocity.getX(), velocity.getY(), velocity.getZ())));
            removePackets.add(new PacketPlayOutEntityDestroy(block.an()));

            // Hide the source block behind a barrier and restore it when the falling block is removed
            if (hideSourceBlock) {
                IBlockData airBlockState = ((CraftBlockData) Material.BARRIER.createBlockData()).getState();
                sendPackets.add(new PacketPlayOutBlockChange(blockPosition, airBlockState));
                // The restore packet is built now, so it carries the block state that was there
                // when the throw started, not any later change.
                removePackets.add(new PacketPlayOutBlockChange(blockPosition, nmsWorld.a_(blockPosition)));
            }

            // Bundle the packets so they are sent at once
            ClientboundBundlePacket addBundle = new ClientboundBundlePacket(sendPackets);
            // The removal bundle holds the destroy packet and, if the source block was hidden, the
            // restore packet, so both reach the client together.
            ClientboundBundlePacket removeBundle = new ClientboundBundlePacket(removePackets);

            // Recipients are the players that the predicate matches against this world handle, so
            // players in other worlds get nothing.
            for (EntityPlayer p : nmsWorld.a((Predicate<EntityPlayer>) sp -> sp.dO().equals(nmsWorld))) {
                p.c.b(addBundle);
                // Each player gets their own removal task, run on an async scheduler after the
                // given duration.
                Schedulers.async().runLater(() -> p.c.b(removeBundle), duration);
            }
        } catch (Exception | Error ex) {
            // Any failure, including a reflective lookup failing, is only printed, so no packets
            // are sent and the method returns normally.
            ex.printStackTrace();
        }
    }

    @Override
    public boolean pushBlock(AbstractLocation location, AbstractDirection direction) {
        WorldServer world = ((CraftWorld) BukkitAdapter.adapt(location).getWorld()).getHandle();

        // Which way are we pushing
        net.minecraft.core.EnumDirection movingDirection = net.minecraft.core.EnumDirection.valueOf(direction.toString());

        // The direction's toString must name a server direction constant, or valueOf throws. The
        // piston position is derived from the moved position using the direction, and the head
        // position is derived from the piston position.
        BlockPosition blockMovedPosition = new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ());
        BlockPosition blockMovingPosition = blockMovedPosition.a(movingDirection.g());
        BlockPosition blockFakeHeadPosition = blockMovingPosition.a(net.minecraft.core.EnumDirection.c);

        IBlockData blockState = world.a_(blockMovedPosition);
        IBlockData blockMovingState = world.a_(blockMovingPosition);
        IBlockData fakeHeadState = world.a_(blockFakeHeadPosition);
        IBlockData pistonState = Blocks.by.o().a(BlockProperties.P, movingDirection);
        IBlockData airState = Blocks.a.o();

        // Client-side update required
        PacketPlayOutBlockChange packetBlock = new PacketPlayOutBlockChange(blockMovingPosition, pistonState);
        PacketPlayOutBlockAction packetPush = new PacketPlayOutBlockAction(blockMovingPosition, blockMovingState.b(), 0, movingDirection.ordinal());
        PacketPlayOutBlockAction packetPull = new PacketPlayOutBlockAction(blockMovingPosition, blockMovingState.b(), 2, movingDirection.ordinal());
        PacketPlayOutBlockChange packetBlockBye1 = new PacketPlayOutBlockChange(blockMovingPosition, blockMovingState);
        PacketPlayOutBlockChange packetBlockBye2 = new PacketPlayOutBlockChange(blockMovedPosition, airState);
        PacketPlayOutBlockChange packetBlockBye3 = new PacketPlayOutBlockChange(blockFakeHeadPosition, fakeHeadState);
        // The bundle is built before moveBlocks runs, but it is sent only if moveBlocks reports
        // success.
        ClientboundBundlePacket bundle = new ClientboundBundlePacket(List.of(packetBlock, packetPush, packetBlockBye1, packetBlockBye2, packetBlockBye3));

        // Can we actually move
        boolean moved = moveBlocks(world, blockMovingPosition, movingDirection, true);

        // The packets go to the players in this world, and only when the blocks moved.
        if (moved) {
            // ensureAsync runs the send away from the calling thread where needed, and each player
            // in the world gets the same bundle.
            Schedulers.ensureAsync(() -> {
                for (Player player : world.getWorld().getPlayers()) ((CraftPlayer) player).getHandle().c.b(bundle);
            });
        }
        // Returns false when the structure check fails, and in that case neither the world nor any
        // client is changed.
        return moved;
    }

    /**
     * Moves the blocks in front of blockposition one step in the given direction, as a piston
     * would, and returns whether it did. pushBlock always passes true for isExtending.
     */
    private boolean moveBlocks(World world, BlockPosition blockposition, net.minecraft.core.EnumDirection direction, boolean isExtending) {
        BlockPosition newBlockPosition = blockposition.a(direction);
        PistonExtendsChecker pistonStructureResolver = new PistonExtendsChecker(world, blockposition, direction, isExtending);
        // If the structure check fails, the method returns false before anything in the world is
        // touched.
        if (!pistonStructureResolver.a()) return false;

        // The map and the list hold the same states in the same order as blocksToPush. The list is
        // read by index during the move, and the map ends up holding only the positions that are
        // vacated.
        Map<BlockPosition, IBlockData> blocksToPushStates = Maps.newHashMap();
        List<BlockPosition> blocksToPush = pistonStructureResolver.c();
        List<IBlockData> blocksToPushStatesList = Lists.newArrayList();
        for (BlockPosition blockPos : blocksToPush) {
            IBlockData blockState = world.a_(blockPos);
            blocksToPushStates.put(blockPos, blockState);
            blocksToPushStatesList.add(blockState);
        }

        // Blocks to destroy
        List<BlockPosition> blocksToDestroy = pistonStructureResolver.d();
        // The first part of this array holds the states of the destroyed blocks and the rest holds
        // the pushed states. For 2 destroyed and 3 pushed it holds destroy[1], destroy[0],
        // push[2], push[1], push[0].
        IBlockData[] aiblockdata = new IBlockData[blocksToPush.size() + blocksToDestroy.size()];

        // When extending, blocks travel in the piston's direction; when retracting, the direction
        // is flipped.
        EnumDirection directionMovement = isExtending ? direction : direction.g();

        Block baseBlock = world.getWorld().getBlockAt(blockposition.u(), blockposition.v(), blockposition.w());

        List<BlockPosition> moved = pistonStructureResolver.c();
        List<BlockPosition> broken = pistonStructureResolver.d();

        IBlockData blockStateAir = Blocks.a.o();

        new AbstractList<Block>() {
            @Override
            public int size() {
                return moved.size() + broken.size();
            }

            @Override
            public Block get(int index) {
                if (index >= size() || index < 0) {
                    throw new ArrayIndexOutOfBoundsException(index);
                }
                BlockPosition pos = index < moved.size() ? moved.get(index) : broken.get(index - moved.size());
                return baseBlock.getWorld().getBlockAt(pos.u(), pos.v(), pos.w());
            }
        };

        // Break blocks backwards
        int j = 0;
        // Blocks are destroyed from the last list entry back to the first, and the loop after the
        // move runs in this same order so that j points at the matching state.
        for (int i = blocksToDestroy.size() - 1; i >= 0; --i) {
            BlockPosition blockPos = blocksToDestroy.get(i);
            IBlockData blockState = world.a_(blockPos);

            world.a(blockPos, Blocks.a.o(), 18);

            if (!blockState.a(TagsBlock.aL)) {
                world.a(blockPos, blockState);
            }

            aiblockdata[j++] = blockState;
        }

        // Move blocks
        for (int i = blocksToPush.size() - 1; i >= 0; --i) {
            BlockPosition blockPos = blocksToPush.get(i);
            BlockPosition blockPosNew = blockPos.a(directionMovement);
            IBlockData blockState = world.a_(blockPos);
            IBlockData movingPistonState = Blocks.bQ.o().a(BlockProperties.P, direction);

            // A position that receives a moving block is removed from the map, so it is not
            // cleared later with the vacated positions.
            blocksToPushStates.remove(blockPosNew);

            world.a(blockPosNew, movingPistonState, 68);
            // The moving entity is given the state captured before any change, taken from the list
            // by the same index as blocksToPush.
            world.a(BlockPistonMoving.a(blockPosNew, movingPistonState, blocksToPushStatesList.get(i), direction, isExtending, false));

            aiblockdata[j++] = blockState;
        }

        // Place a moving piston head in front of the base
        if (isExtending) {
            BlockPropertyPistonType blockpropertypistontype = BlockPropertyPistonType.a;
            IBlockData iblockdata1 = (IBlockData) ((IBlockData) Blocks.bQ.o().a(BlockPistonMoving.b, direction)).a(BlockPistonMoving.c, blockpropertypistontype);

            // The head's target position is removed from the map for the same reason, so the
            // vacated-position pass does not overwrite it.
            blocksToPushStates.remove(newBlockPosition);

            world.a(newBlockPosition, iblockdata1, 68);
            world.a(BlockPistonMoving.a(newBlockPosition, iblockdata1, blockStateAir, direction, true, true));
        }

        // Only positions that were pushed from and not pushed into remain, and each of them is set
        // to blockStateAir.
        Iterator<BlockPosition> iterator = blocksToPushStates.keySet().iterator();

        while (iterator.hasNext()) {
            world.a(iterator.next(), blockStateAir, 82);
        }


        Iterator<Entry<BlockPosition, IBlockData>> iterator2 = blocksToPushStates.entrySet().iterator();

        // A second pass over those positions runs the update calls for the old states and for
        // blockStateAir, after all of them have been cleared.
        while (iterator2.hasNext()) {
            Entry<BlockPosition, IBlockData> entry = iterator2.next();
            BlockPosition blockPos = entry.getKey();
            IBlockData blockState = entry.getValue();

            blockState.b(world, blockPos, 2);
            blockStateAir.a(world, blockPos, 2);
            blockStateAir.b(world, blockPos, 2);
        }

        // j is reset so the same two reverse loops read the array in the order it was filled:
        // first the destroyed states, then the pushed ones.
        j = 0;
        for (int i = blocksToDestroy.size() - 1; i >= 0; --i) {
            IBlockData blockState = aiblockdata[j++];
            BlockPosition blockPos = blocksToDestroy.get(i);

            blockState.b(world, blockPos, 2);
            world.a(blockPos, blockState.b());
        }

        for (int i = blocksToPush.size() - 1; i >= 0; --i) {
            world.a(blocksToPush.get(i), aiblockdata[j++].b());
        }

        // Success is reported only after every world change and notification above has run.
        return true;
    }

    @Override
    public void sendBlockDamaged(Collection<AbstractPlayer> audience, AbstractLocation location, int damage) {
        BlockPosition block = new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ());
        // Builds an int id from the coordinates: the low 12 bits of x are shifted by 20, the low
        // 12 bits of z are shifted by 8, and the low 8 bits of y fill the bottom. For 5, 64, 3
        // this gives 5242880 | 768 | 64 = 5243712, so the same block always gets the same id.
        int id = (block.u() & 4095) << 20 | (block.w() & 4095) << 8 | block.v() & 255;

        MythicClientboundBlockDestructionPacket packet = new MythicClientboundBlockDestructionPacket(id, block, damage);

        // Send packet to all players
        for (AbstractPlayer player : audience) {
            EntityPlayer nmsPlayer = ((CraftPlayer) BukkitAdapter.adapt(player)).getHandle();
            nmsPlayer.c.b(packet);
        }
    }

    /**
     * Adds no behaviour to the base packet and only passes the id, position and damage through. It
     * is public and static so it can be built outside this handler.
     */
    public static class MythicClientboundBlockDestructionPacket extends PacketPlayOutBlockBreakAnimation {
        public MythicClientboundBlockDestructionPacket(int id, BlockPosition pos, int damage) {
            super(id, pos, damage);
        }
    }
}
