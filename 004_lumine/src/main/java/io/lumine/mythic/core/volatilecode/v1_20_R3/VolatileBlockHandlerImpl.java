/*
 * Draws client-side block visuals and moves real blocks on a Bukkit server. It converts the
 * plugin's abstract locations, blocks, players and directions into server-internal positions,
 * block states and packets. The packet methods build one packet, or one per chunk section, and
 * pass that same instance to every player in the audience. The world-changing methods write Bukkit
 * block data and then call server internals; pushBlock runs the real move through moveBlocks
 * before it broadcasts a fake piston animation. Delayed undo steps, such as unpowering a block or
 * despawning a thrown block, are scheduled through Schedulers.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R3;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import io.lumine.mythic.api.adapters.AbstractBlock;
import io.lumine.mythic.api.adapters.AbstractDirection;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.volatilecode.VolatileCodeHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatileBlockHandler;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.adapters.BukkitBlock;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.reflection.Reflector;
import io.lumine.mythic.core.logging.MythicLogger;

import it.unimi.dsi.fastutil.shorts.ShortArraySet;

import java.lang.reflect.Constructor;
import java.util.AbstractList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPosition;
import net.minecraft.core.EnumDirection;
import net.minecraft.core.SectionPosition;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBundlePacket;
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
import net.minecraft.world.level.block.BlockBell;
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
import org.bukkit.craftbukkit.v1_20_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_20_R3.block.data.CraftBlockData;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;

/**
 * Instances have no fields, so every method works only from its arguments and the current server
 * state.
 */
public class VolatileBlockHandlerImpl implements VolatileBlockHandler {

    public VolatileBlockHandlerImpl(VolatileCodeHandler handler) {
    }

    @Override
    public void sendBlockChange(Collection<AbstractPlayer> audience, AbstractLocation location, AbstractBlock block) {
        // The location is floored to whole block coordinates, so any point inside a block targets
        // that block.
        BlockPosition blockPosition = new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ());
        IBlockData blockState;
        // A null block means "show what is really there": the state is read from the world at that
        // position rather than taken from the argument.
        if (block == null) {
            WorldServer nmsWorld = ((CraftWorld) BukkitAdapter.adapt(location).getWorld()).getHandle();
            blockState = nmsWorld.a_(blockPosition);
        } else {
            // Only BukkitBlock carries CraftBlockData; any other AbstractBlock makes the call
            // return without sending anything.
            if (!(block instanceof BukkitBlock bukkitBlock)) return;
            blockState = ((CraftBlockData) bukkitBlock.getBlockData()).getState();
        }
        // One packet instance is built and reused for every player in the audience; an empty
        // audience sends nothing.
        PacketPlayOutBlockChange packet = new PacketPlayOutBlockChange(blockPosition, blockState);
        for (AbstractPlayer player : audience) {
            EntityPlayer nmsPlayer = ((CraftPlayer) BukkitAdapter.adapt(player)).getHandle();
            nmsPlayer.c.b(packet);
        }
    }

    @Override
    public void sendMultiBlockChange(Collection<AbstractPlayer> audience, Map<AbstractLocation, AbstractBlock> changeMap) {
        // An empty map returns early; otherwise every section packet goes to every player, section
        // by section.
        if (changeMap.isEmpty()) return;
        for (PacketPlayOutMultiBlockChange packet : getSectionUpdatePackets(changeMap)) {
            for (AbstractPlayer player : audience) {
                EntityPlayer nmsPlayer = ((CraftPlayer) BukkitAdapter.adapt(player)).getHandle();
                nmsPlayer.c.b(packet);
            }
        }
    }

    /**
     * Groups changes by chunk section and builds one multi-block packet per section. Both map
     * levels are LinkedHashMaps so that, per section, the short keys and the states come out in
     * the same insertion order and line up index for index when split into the set and the array
     * below. If two locations fall on the same block, the later entry overwrites the earlier one
     * under the same short key.
     */
    public static Collection<PacketPlayOutMultiBlockChange> getSectionUpdatePackets(Map<AbstractLocation, AbstractBlock> changeMap) {
        Map<SectionPosition, Map<Short, IBlockData>> blocksMap = Maps.newLinkedHashMap();
        for (Map.Entry<AbstractLocation, AbstractBlock> entry : changeMap.entrySet()) {
            AbstractLocation location = entry.getKey();
            WorldServer nmsWorld = ((CraftWorld) BukkitAdapter.adapt(location).getWorld()).getHandle();
            AbstractBlock blockData = entry.getValue();
            BlockPosition blockPosition = new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ());
            SectionPosition section = SectionPosition.a(blockPosition);
            // The section is registered before the block-type check below.
            if (!blocksMap.containsKey(section)) blocksMap.put(section, Maps.newLinkedHashMap());
            IBlockData blockState;
            // As in sendBlockChange, a null value resends the state currently in the world at that
            // position.
            if (blockData == null) {
                blockState = nmsWorld.a_(blockPosition);
            } else {
                if (!(blockData instanceof BukkitBlock bukkitBlock)) continue;
                blockState = ((CraftBlockData) bukkitBlock.getBlockData()).getState();
            }
            blocksMap.get(section).put(SectionPosition.b(blockPosition), blockState);
        }
        Collection<PacketPlayOutMultiBlockChange> packets = Lists.newArrayList();
        for (Map.Entry<SectionPosition, Map<Short, IBlockData>> entry : blocksMap.entrySet()) {
            SectionPosition section = entry.getKey();
            // ShortArraySet keeps insertion order, and the map's keys are already unique, so
            // position i of this set matches states[i].
            ShortArraySet shortArraySet = new ShortArraySet();
            shortArraySet.addAll(entry.getValue().keySet());
            IBlockData[] states = entry.getValue().values().toArray(new IBlockData[0]);
            packets.add(new PacketPlayOutMultiBlockChange(section, shortArraySet, states));
        }
        return packets;
    }

    @Override
    public void applyPhysics(Block target) {
        // Reads the state currently at the target block and hands its block type, together with
        // the position, to world.b.
        Location location = target.getLocation();
        WorldServer world = ((CraftWorld) location.getWorld()).getHandle();
        BlockPosition blockPosition = new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ());
        IBlockData blockState = world.a_(blockPosition);
        net.minecraft.world.level.block.Block block = blockState.b();
        world.b(blockPosition, block);
    }

    @Override
    public void togglePowerable(final AbstractLocation location) {
        // A zero duration is passed on to the scheduler unchanged, so the unpowering is queued as
        // soon as the scheduler allows.
        togglePowerable(location, 0);
    }

    @Override
    public void togglePowerable(final AbstractLocation location, long duration) {
        final Location bukkitLocation = BukkitAdapter.adapt(location);
        final Block block = bukkitLocation.getWorld().getBlockAt(bukkitLocation);
        final BlockData blockData = block.getBlockData();

        // Blocks whose data is not Powerable are left untouched and nothing is scheduled.
        if (blockData instanceof Powerable) {
            Powerable powerable = (Powerable)blockData;
            powerable.setPowered(true);
            block.setBlockData(powerable);
            applyPhysics(block);

            // The task runs on the scheduler for this location. powerable and blockData are the
            // same object, so clearing the flag through blockData and then writing powerable
            // writes the unpowered data back.
            Schedulers.of(bukkitLocation).runLater(() -> {
                ((Powerable)blockData).setPowered(false);
                block.setBlockData(powerable);
                applyPhysics(block);
            }, duration);
        }
    }

    @Override
    public void togglePiston(AbstractLocation target) {
        Location location = BukkitAdapter.adapt(target);
        Block block = location.getBlock();
        // Only the plain PISTON material is accepted; any other type, including other piston
        // variants, is logged at mechanic debug level and ignored.
        if (block.getType() != Material.PISTON) {
            MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Location was not piston");
            return;
        }

        BlockData blockData = block.getBlockData();
        Piston piston = (Piston) blockData;
        boolean extended = piston.isExtended();
        // The Bukkit facing is mapped by constant name, so valueOf throws if the name has no
        // matching EnumDirection constant.
        EnumDirection facing = EnumDirection.valueOf(((Directional) blockData).getFacing().name());

        // An already extended piston is first written back as retracted, so the extend below
        // always starts from the retracted state.
        if (extended) {
            piston.setExtended(false);
            block.setBlockData(piston);
        }
        piston.setExtended(true);

        // The extended data is written before BlockPiston.a is called, and that call reads the
        // state back from the world at this position.
        block.setBlockData(piston);
        WorldServer world = ((CraftWorld) location.getWorld()).getHandle();
        BlockPosition blockPosition = new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ());
        IBlockData blockState = world.a_(blockPosition);
        boolean pushed = BlockPiston.a(blockState, world, blockPosition, facing, true, facing.g());

        // If BlockPiston.a returns false, the piston is written back as retracted so it is not
        // left extended with nothing moved.
        if (!pushed) {
            piston.setExtended(false);
            block.setBlockData(piston);
        }
    }

    @Override
    public void throwBlock(AbstractLocation target, Material material, AbstractVector velocity, int duration, boolean hideSourceBlock) {
        Location location = BukkitAdapter.adapt(target);
        BlockPosition blockPosition = new BlockPosition(target.getBlockX(), target.getBlockY(), target.getBlockZ());
        CraftWorld bukkitWorld = (CraftWorld) location.getWorld();
        WorldServer nmsWorld = bukkitWorld.getHandle();
        IBlockData blockState;
        // A null material throws a copy of the block currently at the target; otherwise it throws
        // the default block data for that material.
        if (material == null) {
            blockState = nmsWorld.a_(blockPosition);
        } else {
            blockState = ((CraftBlockData) Bukkit.createBlockData(material)).getState();
        }
        try {
            // The falling-block entity is created through reflection, using a constructor that
            // takes a world, three coordinates and a state; it is only used to build packets here.
            Constructor<?> constructor = Reflector.getConstructor(EntityFallingBlock.class, World.class, Double.class, Double.class, Double.class, IBlockData.class);
            constructor.setAccessible(true);
            // The spawn point is the block's horizontal centre, one block up: target (10, 64, -3)
            // gives (10.5, 65.0, -2.5).
            EntityFallingBlock block = (EntityFallingBlock) constructor.newInstance(nmsWorld, target.getBlockX() + 0.5D, target.getBlockY() + 1, target.getBlockZ() + 0.5D, blockState);
            PacketPlayOutSpawnEntity packet = new PacketPlayOutSpawnEntity(block, BlockBell.i(blockState), blockPosition);
            PacketPlayOutEntityVelocity velocityPacket = new PacketPlayOutEntityVelocity(block.aj(), new Vec3D(velocity.getX(), velocity.getY(), velocity.getZ()));
            // Players are filtered by comparing sp.dM() with this world, and each matching player
            // gets its own spawn, velocity and delayed destroy.
            for (EntityPlayer player : nmsWorld.a((Predicate<EntityPlayer>) sp -> sp.dM().equals(nmsWorld))) {
                if (hideSourceBlock) {
                    // Hiding sends air only to this player's client; the real block is not
                    // changed.
                    player.getBukkitEntity().sendBlockChange(location, Material.AIR, (byte) 0);
                }
                player.c.b(packet);
                player.c.b(velocityPacket);

                // After duration ticks, an async task despawns the fake entity. If the source
                // block was hidden, it resends whatever block data is at the location at that
                // moment, not the data captured at throw time.
                Schedulers.async().runLater(() -> {
                    PacketPlayOutEntityDestroy destroyPacket = new PacketPlayOutEntityDestroy(block.aj());
                    player.c.b(destroyPacket);
                    if (hideSourceBlock) {
                        player.getBukkitEntity().sendBlockChange(location, location.getBlock().getBlockData());
                    }
                }, duration);
            }
        } catch (Exception | Error ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean pushBlock(AbstractLocation location, AbstractDirection direction) {
        WorldServer world = ((CraftWorld) BukkitAdapter.adapt(location).getWorld()).getHandle();
        // The abstract direction is mapped by its toString() name, which must match an
        // EnumDirection constant.
        EnumDirection movingDirection = EnumDirection.valueOf(direction.toString());
        BlockPosition blockMovedPosition = new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ());
        // Three positions are involved: the target block, the spot one step away along
        // movingDirection.g() where the fake piston stands, and the spot next to that along
        // EnumDirection.c.
        BlockPosition blockMovingPosition = blockMovedPosition.a(movingDirection.g());
        BlockPosition blockFakeHeadPosition = blockMovingPosition.a(EnumDirection.c);
        // These states are read before moveBlocks changes the world, so the packets below restore
        // the pre-move blocks at the piston and head positions.
        IBlockData blockMovedState = world.a_(blockMovedPosition);
        IBlockData blockMovingState = world.a_(blockMovingPosition);
        IBlockData fakeHeadState = world.a_(blockFakeHeadPosition);

        // A Blocks.by state oriented with movingDirection, shown only to clients.
        IBlockData pistonState = Blocks.by.o().a(BlockProperties.P, movingDirection);
        IBlockData airState = Blocks.a.o();

        // Client-side only: show a fake piston pushing the block, then restore the surrounding blocks
        PacketPlayOutBlockChange packetBlock = new PacketPlayOutBlockChange(blockMovingPosition, pistonState);
        // Action 0 with the direction ordinal is the push event sent for the fake piston.
        PacketPlayOutBlockAction packetPush = new PacketPlayOutBlockAction(blockMovingPosition, blockMovingState.b(), 0, movingDirection.ordinal());
        PacketPlayOutBlockAction packetPull = new PacketPlayOutBlockAction(blockMovingPosition, blockMovingState.b(), 2, movingDirection.ordinal());
        PacketPlayOutBlockChange packetBlockBye1 = new PacketPlayOutBlockChange(blockMovingPosition, blockMovingState);
        // After the move, the original target position is shown as air.
        PacketPlayOutBlockChange packetBlockBye2 = new PacketPlayOutBlockChange(blockMovedPosition, airState);
        PacketPlayOutBlockChange packetBlockBye3 = new PacketPlayOutBlockChange(blockFakeHeadPosition, fakeHeadState);

        // Bundling makes the client apply the fake piston, the push, and the three restoring
        // changes together and in this order.
        ClientboundBundlePacket bundle = new ClientboundBundlePacket(List.of(packetBlock, packetPush, packetBlockBye1, packetBlockBye2, packetBlockBye3));
        // The real move starts from the fake piston's position, so the structure in front of it,
        // beginning with the target block, is what gets moved.
        boolean moved = moveBlocks(world, blockMovingPosition, movingDirection, true);
        // The bundle goes to the players in this world, and only when the real move succeeded.
        if (moved) {
            // Delivery runs through Schedulers.ensureAsync and goes to every player in this world
            // at the time it runs.
            Schedulers.ensureAsync(() -> {
                for (Player player : world.getWorld().getPlayers()) {
                    ((CraftPlayer) player).getHandle().c.b(bundle);
                }
            });
        }
        return moved;
    }

    /**
     * Moves the block structure in front of pos by one step, modelled on piston movement, and
     * returns false with the world unchanged if the checker's a() rejects it. Blocks to be broken
     * are cleared first, then each pushed block becomes a moving block at its new position, the
     * head is placed when extending, and vacated spots become air. The final passes send updates
     * using the states saved in savedStates.
     */
    private boolean moveBlocks(World world, BlockPosition pos, EnumDirection direction, boolean isExtending) {
        BlockPosition newBlockPosition = pos.a(direction);
        PistonExtendsChecker pistonStructureResolver = new PistonExtendsChecker(world, pos, direction, isExtending);
        if (!pistonStructureResolver.a()) {
            return false;
        } else {
            // Holds every position that starts with a block to push; destinations are removed
            // below, so what remains at the end is only the vacated positions.
            Map<BlockPosition, IBlockData> blocksToPushStates = Maps.newHashMap();
            List<BlockPosition> blocksToPush = pistonStructureResolver.c();
            // Filled in the same order as blocksToPush, so blocksToPushStatesList.get(i) is the
            // original state of blocksToPush.get(i).
            List<IBlockData> blocksToPushStatesList = Lists.newArrayList();
            for (BlockPosition blockPos : blocksToPush) {
                IBlockData blockState = world.a_(blockPos);
                blocksToPushStates.put(blockPos, blockState);
                blocksToPushStatesList.add(blockState);
            }
            List<BlockPosition> blocksToDestroy = pistonStructureResolver.d();
            // One slot per broken block and per pushed block, filled broken-first and then pushed,
            // each in reverse list order.
            IBlockData[] savedStates = new IBlockData[blocksToPush.size() + blocksToDestroy.size()];
            // When retracting, the blocks move along direction.g() rather than direction;
            // pushBlock always passes true.
            EnumDirection directionMovement = isExtending ? direction : direction.g();
            Block baseBlock = world.getWorld().getBlockAt(pos.u(), pos.v(), pos.w());
            List<BlockPosition> moved = pistonStructureResolver.c();
            List<BlockPosition> broken = pistonStructureResolver.d();
            IBlockData blockStateAir = Blocks.a.o();
            AbstractList pushedBlocks = new AbstractList<Block>() {
                public int size() {
                    return moved.size() + broken.size();
                }

                public Block get(int index) {
                    if (index < this.size() && index >= 0) {
                        BlockPosition blockPos = index < moved.size() ? moved.get(index) : broken.get(index - moved.size());
                        return baseBlock.getWorld().getBlockAt(blockPos.u(), blockPos.v(), blockPos.w());
                    } else {
                        throw new ArrayIndexOutOfBoundsException(index);
                    }
                }
            };
            int index = 0;

            int i;
            BlockPosition blockPos;
            // Each block to destroy is replaced with air and its prior state is saved.
            // world.a(blockPos, blockState) runs only when the state lacks the TagsBlock.aJ tag.
            for (i = blocksToDestroy.size() - 1; i >= 0; --i) {
                blockPos = blocksToDestroy.get(i);
                IBlockData blockState = world.a_(blockPos);
                world.a(blockPos, Blocks.a.o(), 18);
                if (!blockState.a(TagsBlock.aJ)) {
                    world.a(blockPos, blockState);
                }
                savedStates[index++] = blockState;
            }
            // Working from the end of the list, each block's destination gets a moving-piston
            // state, and a BlockPistonMoving entity carrying the block's original state is added
            // there.
            for (i = blocksToPush.size() - 1; i >= 0; --i) {
                blockPos = blocksToPush.get(i);
                BlockPosition blockPosNew = blockPos.a(directionMovement);
                IBlockData blockState = world.a_(blockPos);
                IBlockData movingPistonState = Blocks.bQ.o().a(BlockProperties.P, direction);
                // The destination is taken out of the vacated set, so a block that lands where
                // another block stood is not overwritten with air below.
                blocksToPushStates.remove(blockPosNew);
                world.a(blockPosNew, movingPistonState, 68);
                world.a(BlockPistonMoving.a(blockPosNew, movingPistonState, blocksToPushStatesList.get(i), direction, isExtending, false));
                savedStates[index++] = blockState;
            }
            // Extending also places a moving-piston head at the first position in front of pos,
            // which is likewise removed from the vacated set.
            if (isExtending) {
                BlockPropertyPistonType pistonType = BlockPropertyPistonType.a;
                IBlockData pistonHeadState = Blocks.bQ.o().a(BlockPistonMoving.b, direction).a(BlockPistonMoving.c, pistonType);
                blocksToPushStates.remove(newBlockPosition);
                world.a(newBlockPosition, pistonHeadState, 68);
                world.a(BlockPistonMoving.a(newBlockPosition, pistonHeadState, blockStateAir, direction, true, true));
            }
            // Every position still in the map was left empty by the move and is set to air.
            Iterator iterator = blocksToPushStates.keySet().iterator();
            while (iterator.hasNext()) {
                BlockPosition blockPositionx = (BlockPosition) iterator.next();
                world.a(blockPositionx, blockStateAir, 82);
            }
            iterator = blocksToPushStates.entrySet().iterator();
            Map.Entry blockStates;
            while (iterator.hasNext()) {
                blockStates = (Map.Entry) iterator.next();
                blockPos = (BlockPosition) blockStates.getKey();
                IBlockData blockState = (IBlockData) blockStates.getValue();
                // For each vacated position, calls b on the old state, then a and b on the air
                // state, all with flag 2.
                blockState.b(world, blockPos, 2);
                blockStateAir.a(world, blockPos, 2);
                blockStateAir.b(world, blockPos, 2);
            }
            // The index restarts at 0 because these loops walk the lists in the same order
            // savedStates was filled. For example, with push [A, B] and destroy [D], savedStates
            // is [D, B, A]; D is read here, then B and A in the push loop.
            index = 0;
            for (i = blocksToDestroy.size() - 1; i >= 0; --i) {
                IBlockData blockState = savedStates[index++];
                blockPos = blocksToDestroy.get(i);
                blockState.b(world, blockPos, 2);
                world.a(blockPos, blockState.b());
            }
            // Pushed blocks are updated at their original positions, using the block type of their
            // saved state.
            for (i = blocksToPush.size() - 1; i >= 0; --i) {
                world.a(blocksToPush.get(i), savedStates[index++].b());
            }
            return true;
        }
    }

    @Override
    public void sendBlockDamaged(Collection<AbstractPlayer> audience, AbstractLocation location, int damage) {
        BlockPosition blockPos = new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ());
        // Breaker id derived from the block position so each block gets its own crack animation
        int id = (blockPos.u() & 4095) << 20 | (blockPos.w() & 4095) << 8 | blockPos.v() & 255;
        // The same packet is sent to every player in the audience; the damage value is passed
        // through unchanged.
        MythicClientboundBlockDestructionPacket packet = new MythicClientboundBlockDestructionPacket(id, blockPos, damage);

        for (AbstractPlayer player : audience) {
            EntityPlayer nmsPlayer = ((CraftPlayer) BukkitAdapter.adapt(player)).getHandle();
            nmsPlayer.c.b(packet);
        }
    }

    /**
     * Subclass whose constructor only forwards id, position and damage to
     * PacketPlayOutBlockBreakAnimation.
     */
    public static class MythicClientboundBlockDestructionPacket extends PacketPlayOutBlockBreakAnimation {
        public MythicClientboundBlockDestructionPacket(int id, BlockPosition pos, int damage) {
            super(id, pos, damage);
        }
    }
}
