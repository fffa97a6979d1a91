/*
 * Drives client-side block visuals and real block movement for the server build this package
 * targets. It converts the plugin's abstract locations, blocks and players into server positions,
 * block states and player handles. Client-only effects (single and multi-block changes, break
 * animations, thrown falling blocks) are built as packets and handed to each player's server
 * handle, and they do not touch the world. World-changing actions (power toggles, piston toggles,
 * block pushes) write block data and then run applyPhysics or the private moveBlocks routine.
 * pushBlock builds its packets before calling moveBlocks, so they hold the pre-move states, and
 * sends them only after a successful move.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R6;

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
import io.lumine.mythic.bukkit.utils.Players;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.reflection.Reflector;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.volatilecode.VolatileCodeEnabled_v1_21_R6;

import it.unimi.dsi.fastutil.shorts.ShortArraySet;

import java.lang.reflect.Constructor;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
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
import org.bukkit.craftbukkit.v1_21_R6.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R6.block.data.CraftBlockData;
import org.bukkit.craftbukkit.v1_21_R6.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class VolatileBlockHandlerImpl implements VolatileBlockHandler {
	@SuppressWarnings("unused")
	private final VolatileCodeEnabled_v1_21_R6 handler;

	public VolatileBlockHandlerImpl(VolatileCodeEnabled_v1_21_R6 handler) {
		this.handler = handler;
	}

	@Override
	public void sendBlockChange(Collection<AbstractPlayer> audience, AbstractLocation location, AbstractBlock block) {
		BlockPosition blockPosition = new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ());
		net.minecraft.world.level.block.state.IBlockData blockState;
		// A null block sends the world's current state at that position, which resets an earlier
		// fake change. A block of any adapter type other than BukkitBlock sends nothing.
		if (block == null) {
			WorldServer nmsWorld = ((CraftWorld) BukkitAdapter.adapt(location).getWorld()).getHandle();
			blockState = nmsWorld.a_(blockPosition);
		} else {
			if (!(block instanceof BukkitBlock bukkitBlock)) {
				return;
			}
			blockState = ((CraftBlockData) bukkitBlock.getBlockData()).getState();
		}
		// One packet is built and the same instance goes to every player in the audience. An empty
		// audience sends nothing.
		PacketPlayOutBlockChange packet = new PacketPlayOutBlockChange(blockPosition, blockState);

		for (AbstractPlayer player : audience) {
			EntityPlayer nmsPlayer = ((CraftPlayer) BukkitAdapter.adapt(player)).getHandle();
			nmsPlayer.g.b(packet);
		}
	}

	@Override
	public void sendMultiBlockChange(Collection<AbstractPlayer> audience, Map<AbstractLocation, AbstractBlock> changeMap) {
		// An empty map returns before any packet is built, so no player receives an empty section
		// update.
		if (changeMap.isEmpty()) {
			return;
		}

		// The outer loop runs once per packet and each packet covers one section, so each player
		// gets one packet per touched section.
		for (PacketPlayOutMultiBlockChange packet : getSectionUpdatePackets(changeMap)) {
			for (AbstractPlayer player : audience) {
				EntityPlayer nmsPlayer = ((CraftPlayer) BukkitAdapter.adapt(player)).getHandle();
				nmsPlayer.g.b(packet);
			}
		}
	}

	/**
	 * Groups the changes by the section that contains each position and builds one multi-block
	 * packet per section. Inside a section, each change is keyed by the short that
	 * SectionPosition.b gives for the position. Example: changes at (0,64,0), (15,64,15) and
	 * (16,64,0) yield two packets, because x 0 and 15 share a 16-wide section and x 16 starts the
	 * next one.
	 */
	public static Collection<PacketPlayOutMultiBlockChange> getSectionUpdatePackets(Map<AbstractLocation, AbstractBlock> changeMap) {
		// Linked maps keep sections and in-section entries in insertion order. The same in-section
		// map later feeds both the key set and the state array, so the two line up by index.
		Map<SectionPosition, Map<Short, net.minecraft.world.level.block.state.IBlockData>> blocksMap = Maps.newLinkedHashMap();
		for (Map.Entry<AbstractLocation, AbstractBlock> entry : changeMap.entrySet()) {
			AbstractLocation location = entry.getKey();
			WorldServer nmsWorld = ((CraftWorld) BukkitAdapter.adapt(location).getWorld()).getHandle();
			AbstractBlock aBlockData = entry.getValue();
			BlockPosition blockPosition = new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ());
			SectionPosition section = SectionPosition.a(blockPosition);
			if (!blocksMap.containsKey(section)) {
				blocksMap.put(section, Maps.newLinkedHashMap());
			}

			net.minecraft.world.level.block.state.IBlockData blockState;
			// A null value resolves to the world's current state, the same rule as in
			// sendBlockChange. Values that are not BukkitBlock are skipped.
			if (aBlockData == null) {
				blockState = nmsWorld.a_(blockPosition);
			} else {
				if (!(aBlockData instanceof BukkitBlock bukkitBlock)) {
					continue;
				}
				blockState = ((CraftBlockData) bukkitBlock.getBlockData()).getState();
			}

			// Two changes with the same in-section key in the same section overwrite each other,
			// so the later entry in the change map wins.
			blocksMap.get(section).put(SectionPosition.b(blockPosition), blockState);
		}

		Collection<PacketPlayOutMultiBlockChange> packets = Lists.newArrayList();
		for (Map.Entry<SectionPosition, Map<Short, net.minecraft.world.level.block.state.IBlockData>> entry : blocksMap.entrySet()) {
			SectionPosition section = entry.getKey();
			// The set is filled from keySet and the array from values of the same map, so slot i
			// of the array holds the state for the i-th key added.
			ShortArraySet shortArraySet = new ShortArraySet();
			shortArraySet.addAll(entry.getValue().keySet());
			net.minecraft.world.level.block.state.IBlockData[] blockData = entry.getValue().values().toArray(new net.minecraft.world.level.block.state.IBlockData[0]);
			packets.add(new PacketPlayOutMultiBlockChange(section, shortArraySet, blockData));
		}
		return packets;
	}

	@Override
	public void applyPhysics(Block target) {
		Location location = target.getLocation();
		WorldServer world = ((CraftWorld) location.getWorld()).getHandle();
		BlockPosition blockposition = new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ());
		// Reads the current state at the target, takes its block through b(), and passes the
		// position and that block to world.a. togglePowerable calls this after each setBlockData.
		IBlockData iblockdata = world.a_(blockposition);
		net.minecraft.world.level.block.Block block = iblockdata.b();
		world.a(blockposition, block);
	}

	@Override
	public void togglePowerable(AbstractLocation location) {
		// Delegates with a duration of zero, so the reset still goes through the scheduler's
		// runLater, just with no delay.
		togglePowerable(location, 0L);
	}

	@Override
	public void togglePowerable(AbstractLocation location, long duration) {
		Location l = BukkitAdapter.adapt(location);
		Block block = l.getWorld().getBlockAt(l);
		BlockData bd = block.getBlockData();
		// Blocks whose data is not Powerable are left untouched, and nothing is scheduled.
		if (bd instanceof Powerable pbd) {
			pbd.setPowered(true);
			block.setBlockData(pbd);
			applyPhysics(block);
			// The task reuses the same BlockData object and Block. After duration it flips powered
			// back to false, writes the data and runs physics again.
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
		// Only Material.PISTON passes this check. Any other type, sticky pistons included, logs at
		// debug level and returns.
		if (block.getType() != Material.PISTON) {
			MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Location was not piston");
			return;
		}
		BlockData bd = block.getBlockData();
		Piston redstone = (Piston) bd;
		boolean extended = redstone.isExtended();

		// The Bukkit facing is looked up among the EnumDirection constants by name, so both enums
		// must share constant names.
		EnumDirection facing = EnumDirection.valueOf(((Directional) bd).getFacing().name());
		// An already extended piston is first written as retracted and then extended again below,
		// so every call sets extended to true before the push attempt.
		if (extended) {
			redstone.setExtended(false);
			block.setBlockData(redstone);
		}
		redstone.setExtended(true);
		block.setBlockData(redstone);
		WorldServer world = ((CraftWorld) location.getWorld()).getHandle();

		BlockPosition blockposition = new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ());
		IBlockData iblockdata = world.a_(blockposition);

		// BlockPiston.a receives the current state, the world, the position, the facing and
		// facing.g(). Its boolean result decides whether the extended flag stays set.
		boolean pushed = BlockPiston.a(iblockdata, world, blockposition, facing, true, facing.g());

		// When nothing was pushed, the piston is written back as retracted, so a failed call
		// leaves it retracted even if it was extended before.
		if (!pushed) {
			redstone.setExtended(false);
			block.setBlockData(redstone);
		}
	}

	@Override
	public void throwBlock(AbstractLocation target, Material material, AbstractVector velocity, int duration, boolean hideSourceBlock) {
		Location location = BukkitAdapter.adapt(target);
		BlockPosition blockPosition = new BlockPosition(target.getBlockX(), target.getBlockY(), target.getBlockZ());
		CraftWorld bukkitWorld = (CraftWorld) location.getWorld();
		WorldServer nmsWorld = bukkitWorld.getHandle();
		IBlockData blockState;
		// A null material throws the block currently at the target. Otherwise the default block
		// data of the material is used.
		if (material == null) {
			blockState = nmsWorld.a_(blockPosition);
		} else {
			blockState = ((CraftBlockData) Bukkit.createBlockData(material)).getState();
		}

		try {
			// The falling-block entity is created reflectively through a constructor taking a
			// world, three Double coordinates and a state. It is used here only to build packets,
			// and this method never adds it to the world.
			Constructor<?> ref = Reflector.getConstructor(EntityFallingBlock.class, World.class, Double.class, Double.class, Double.class, IBlockData.class);
			ref.setAccessible(true);
			// The spawn point is the block centre in x and z and one block above it: target (10,
			// 64, -3) gives (10.5, 65, -2.5).
			EntityFallingBlock block = (EntityFallingBlock) ref.newInstance(nmsWorld, target.getBlockX() + 0.5, target.getBlockY() + 1, target.getBlockZ() + 0.5, blockState);

			// The two lists are paired: each packet added for display has a matching entry in
			// removePackets that undoes it later.
			List<Packet<? super PacketListenerPlayOut>> sendPackets = new ArrayList<>();
			List<Packet<? super PacketListenerPlayOut>> removePackets = new ArrayList<>();

			sendPackets.add(new PacketPlayOutSpawnEntity(block, BlockBell.j(blockState), blockPosition));
			sendPackets.add(new PacketPlayOutEntityVelocity(block.az(), new Vec3D(velocity.getX(), velocity.getY(), velocity.getZ())));
			// The destroy packet uses the same entity id as the spawn and velocity packets, so it
			// removes exactly this entity.
			removePackets.add(new PacketPlayOutEntityDestroy(new int[]{block.az()}));

			if (hideSourceBlock) {
				// The variable holds the BARRIER state, which is what hides the source block.
				IBlockData airBlockState = ((CraftBlockData) Material.BARRIER.createBlockData()).getState();
				sendPackets.add(new PacketPlayOutBlockChange(blockPosition, airBlockState));
				// The restore state is read now, when the bundle is built, not when it is sent
				// after the duration.
				removePackets.add(new PacketPlayOutBlockChange(blockPosition, nmsWorld.a_(blockPosition)));
			}

			// Each bundle keeps its packets together: spawn, velocity and hide form one unit, and
			// destroy and restore form the other.
			ClientboundBundlePacket addBundle = new ClientboundBundlePacket(sendPackets);
			ClientboundBundlePacket removeBundle = new ClientboundBundlePacket(removePackets);

			// The recipients are the players returned by nmsWorld.a for a predicate that compares
			// each player's A() with this world. Each one gets the add bundle now and its own
			// delayed remove task.
			for (EntityPlayer p : nmsWorld.a((Predicate<EntityPlayer>) sp -> sp.A().equals(nmsWorld))) {
				p.g.b(addBundle);

				// Removal runs on the async scheduler after duration, once per player, and reuses
				// the shared remove bundle.
				Schedulers.async().runLater(() -> {
					p.g.b(removeBundle);
				}, duration);
			}
		} catch (Exception | Error ex) {
			// Exceptions and Errors, including reflective lookup or construction failures, are
			// only printed. If the entity cannot be built, no packet is sent.
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the result of moveBlocks unchanged, and the visual packets depend on that same
	 * result.
	 */
	@Override
	public boolean pushBlock(AbstractLocation location, AbstractDirection direction) {
		WorldServer world = ((CraftWorld) BukkitAdapter.adapt(location).getWorld()).getHandle();

		// The abstract direction's toString must equal an EnumDirection constant name; otherwise
		// valueOf throws IllegalArgumentException before anything changes.
		EnumDirection movingDirection = EnumDirection.valueOf(direction.toString());

		BlockPosition blockMovedPosition = new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ());
		// blockMoved is the given location. blockMoving is reached from it through
		// movingDirection.g(), and blockFakeHead is reached from blockMoving through
		// EnumDirection.c. The real push starts at blockMoving.
		BlockPosition blockMovingPosition = blockMovedPosition.a(movingDirection.g());
		BlockPosition blockFakeHeadPosition = blockMovingPosition.a(EnumDirection.c);
		// These states are read before moveBlocks runs, so the reset packets below restore the
		// pre-move view of these three positions.
		IBlockData blockMovedState = world.a_(blockMovedPosition);
		IBlockData blockMovingState = world.a_(blockMovingPosition);
		IBlockData fakeHeadState = world.a_(blockFakeHeadPosition);
		IBlockData pistonState = (IBlockData) Blocks.bI.m().b(BlockProperties.R, movingDirection);
		IBlockData airState = Blocks.a.m();
		PacketPlayOutBlockChange packetBlock = new PacketPlayOutBlockChange(blockMovingPosition, pistonState);
		PacketPlayOutBlockAction packetPush = new PacketPlayOutBlockAction(blockMovingPosition, blockMovingState.b(), 0, movingDirection.ordinal());
		PacketPlayOutBlockAction packetExtend = new PacketPlayOutBlockAction(blockMovingPosition, blockMovingState.b(), 2, movingDirection.ordinal());
		PacketPlayOutBlockChange packetBlockBye1 = new PacketPlayOutBlockChange(blockMovingPosition, blockMovingState);
		// Bye2 sends air for the given location, while Bye1 and Bye3 resend the captured states of
		// the other two positions.
		PacketPlayOutBlockChange packetBlockBye2 = new PacketPlayOutBlockChange(blockMovedPosition, airState);
		PacketPlayOutBlockChange packetBlockBye3 = new PacketPlayOutBlockChange(blockFakeHeadPosition, fakeHeadState);

		// The client sees a piston flash and push, then the touched positions are reset. The real
		// block move comes from moveBlocks, and the visuals are sent only when it succeeds.
		ClientboundBundlePacket bundle = new ClientboundBundlePacket(List.of(
				packetBlock,
				packetPush,
				packetBlockBye1,
				packetBlockBye2,
				packetBlockBye3
		));

		// This is the only call of moveBlocks; it runs with isExtending true, starting from
		// blockMoving.
		boolean moved = moveBlocks(world, blockMovingPosition, movingDirection, true);

		if (moved) {
			// The bundle goes to every player listed by the Bukkit world and is dispatched through
			// Schedulers.ensureAsync.
			Schedulers.ensureAsync(() -> {
				for (Player player : world.getWorld().getPlayers()) {
					((CraftPlayer) player).getHandle().g.b(bundle);
				}
			});
		}

		return moved;
	}

	/**
	 * Moves the structure found by PistonExtendsChecker one step along direction in the world.
	 * Destroyed positions are cleared first. Pushed blocks become moving-piston blocks at their
	 * destinations, a moving piston holding air is placed at newBlockPosition when extending, and
	 * positions left behind are set to air. States go into aiblockdata in a fixed order that later
	 * loops read back the same way. Returns false, changing nothing, when the checker's a() is
	 * false.
	 */
	private boolean moveBlocks(World world, BlockPosition blockposition, EnumDirection direction, boolean isExtending) {
		BlockPosition newBlockPosition = blockposition.a(direction);
		PistonExtendsChecker pistonStructureResolver = new PistonExtendsChecker(world, blockposition, direction, isExtending);
		if (!pistonStructureResolver.a()) {
			return false;
		} else {
			// The map starts with every pushed position. Destinations are removed as they are
			// filled, so the keys left at the end are the vacated positions.
			Map<BlockPosition, IBlockData> blocksToPushStates = Maps.newHashMap();
			List<BlockPosition> blocksToPush = pistonStructureResolver.c();
			// Each state sits at the same index as in blocksToPush and is captured before any
			// write, because destination writes can land on positions still to be visited.
			List<IBlockData> blocksToPushStatesList = Lists.newArrayList();

			for (BlockPosition blockPos : blocksToPush) {
				IBlockData blockState = world.a_(blockPos);
				blocksToPushStates.put(blockPos, blockState);
				blocksToPushStatesList.add(blockState);
			}

			List<BlockPosition> blocksToDestroy = pistonStructureResolver.d();
			// Destroyed states come first, then pushed states, each in reverse list order. Example
			// with 2 destroyed and 3 pushed: slots 0-1 hold d[1], d[0], and slots 2-4 hold c[2],
			// c[1], c[0].
			IBlockData[] aiblockdata = new IBlockData[blocksToPush.size() + blocksToDestroy.size()];
			// With isExtending true, which is what pushBlock passes, blocks move along direction;
			// otherwise they move along direction.g().
			EnumDirection directionMovement = isExtending ? direction : direction.g();
			Block baseBlock = world.getWorld().getBlockAt(blockposition.u(), blockposition.v(), blockposition.w());
			final List<BlockPosition> moved = pistonStructureResolver.c();
			final List<BlockPosition> broken = pistonStructureResolver.d();

			final IBlockData blockStateAir = Blocks.a.m();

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

					BlockPosition pos = (index < moved.size()) ? moved.get(index) : broken.get(index - moved.size());

					return baseBlock.getWorld().getBlockAt(pos.u(), pos.v(), pos.w());
				}
			};

			int j = 0;
			// Each destroyed position is set to the air state. Its old state is then handed to
			// world.b unless that state carries the TagsBlock.aY tag.
			for (int i = blocksToDestroy.size() - 1; i >= 0; --i) {
				BlockPosition blockPos = blocksToDestroy.get(i);
				IBlockData blockState = world.a_(blockPos);
				world.a(blockPos, Blocks.a.m(), 18);

				if (!blockState.a(TagsBlock.aY)) {
					world.b(blockPos, blockState);
				}
				aiblockdata[j++] = blockState;
			}

			for (int i = blocksToPush.size() - 1; i >= 0; --i) {
				BlockPosition blockPos = blocksToPush.get(i);
				BlockPosition blockPosNew = blockPos.a(directionMovement);
				IBlockData blockState = world.a_(blockPos);
				IBlockData movingPistonState = (IBlockData) Blocks.ca.m().b(BlockProperties.R, direction);

				// Removing the destination marks it as filled, so the later air loop skips it.
				blocksToPushStates.remove(blockPosNew);
				world.a(blockPosNew, movingPistonState, 68);
				// The moving-piston entity carries the pre-move state from blocksToPushStatesList
				// rather than the state just read, which an earlier iteration may already have
				// replaced.
				world.b(BlockPistonMoving.a(blockPosNew, movingPistonState, blocksToPushStatesList.get(i), direction, isExtending, false));
				aiblockdata[j++] = blockState;
			}

			// newBlockPosition, computed from the start with a(direction), gets a moving-piston
			// state with two extra properties and an entity holding air. It is also kept out of
			// the vacated set.
			if (isExtending) {
				BlockPropertyPistonType blockpropertypistontype = BlockPropertyPistonType.a;
				IBlockData iblockdata1 = (IBlockData) ((IBlockData) Blocks.ca.m().b(BlockPistonMoving.b_2, direction)).b(BlockPistonMoving.c, blockpropertypistontype);

				blocksToPushStates.remove(newBlockPosition);
				world.a(newBlockPosition, iblockdata1, 68);
				world.b(BlockPistonMoving.a(newBlockPosition, iblockdata1, blockStateAir, direction, true, true));
			}

			// Every position still in the map was pushed from but not refilled, so it is cleared
			// to air.
			for (BlockPosition blockPos : blocksToPushStates.keySet()) {
				world.a(blockPos, blockStateAir, 82);
			}

			// For each vacated position, the old state and then the air state are run through
			// their b, a and b calls with the same flag.
			for (Map.Entry<BlockPosition, IBlockData> entry : blocksToPushStates.entrySet()) {
				BlockPosition blockPos = entry.getKey();
				IBlockData blockState = entry.getValue();

				blockState.b(world, blockPos, 2);
				blockStateAir.a(world, blockPos, 2);
				blockStateAir.b(world, blockPos, 2);
			}

			// Resetting j replays the slot layout: destroyed states first, then pushed states,
			// both in reverse order.
			j = 0;

			for (int i = blocksToDestroy.size() - 1; i >= 0; --i) {
				IBlockData blockState = aiblockdata[j++];
				BlockPosition blockPos = blocksToDestroy.get(i);
				blockState.b(world, blockPos, 2);
				world.a(blockPos, blockState.b());
			}

			// Each pushed origin position is passed to world.a together with the block of its
			// pre-move state.
			for (int i = blocksToPush.size() - 1; i >= 0; --i) {
				world.a(blocksToPush.get(i), aiblockdata[j++].b());
			}

			return true;
		}
	}

	@Override
	public void sendBlockDamaged(Collection<AbstractPlayer> audience, AbstractLocation location, int damage) {
		BlockPosition block = new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ());
		// The animation id packs x into bits 20-31, z into bits 8-19 and y into bits 0-7, masked
		// to 12, 12 and 8 bits. Example: (1, 64, 2) gives 1<<20 | 2<<8 | 64 = 1049152. Positions
		// equal in x and z modulo 4096 and in y modulo 256 share an id.
		int id = (block.u() & 4095) << 20 | (block.w() & 4095) << 8 | block.v() & 255;

		MythicClientboundBlockDestructionPacket packet = new MythicClientboundBlockDestructionPacket(id, block, damage);
		// Every player in the audience receives the same packet instance.
		for (AbstractPlayer player : audience) {
			EntityPlayer nmsPlayer = ((CraftPlayer) BukkitAdapter.adapt(player)).getHandle();
			nmsPlayer.g.b(packet);
		}
	}

	/**
	 * Adds no fields or behaviour; its constructor forwards the id, position and damage to the
	 * parent packet.
	 */
	public static class MythicClientboundBlockDestructionPacket extends PacketPlayOutBlockBreakAnimation {
		public MythicClientboundBlockDestructionPacket(int id, BlockPosition pos, int damage) {
			super(id, pos, damage);
		}
	}
}
