/*
 * Static helpers that convert between this library's Position, Locus and Region types and
 * WorldEdit's vectors, regions and worlds, with worlds adapted through BukkitAdapter. They also
 * read a player's current selection, fill or replace blocks in a cuboid, load schematic files, and
 * paste them through FastAsyncWorldEdit edit sessions. The paste overloads share the same steps:
 * floor the target, set the clipboard origin, apply any rotation, paste, flush. The last overload
 * also returns the world positions of chosen materials.
 */
package io.lumine.mythic.utils.worldedit;

import com.boydti.fawe.FaweAPI;
import com.google.common.collect.Lists;
import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.WorldEditException;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.bukkit.BukkitPlayer;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardFormat;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardFormats;
import com.sk89q.worldedit.function.operation.Operation;
import com.sk89q.worldedit.function.operation.Operations;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.math.transform.AffineTransform;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.session.ClipboardHolder;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.block.BaseBlock;
import com.sk89q.worldedit.world.block.BlockTypes;

import io.lumine.mythic.utils.logging.Log;
import io.lumine.mythic.utils.serialize.Locus;
import io.lumine.mythic.utils.serialize.Position;
import io.lumine.xikage.mythicmobs.utils.numbers.Numbers;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public final class Regions {
	public static WorldEdit getWorldEdit() {
		return WorldEdit.getInstance();
	}

	// MythicUtils to WorldEdit
	public static BlockVector3 toWEVector(Position from) {
		return BlockVector3.at(from.getX(), from.getY(), from.getZ());
	}

	public static BlockVector3 toWEVector(Locus from) {
		return BlockVector3.at(from.getX(), from.getY(), from.getZ());
	}

	// WorldEdit to MythicUtils
	public static Locus fromWEVector(BlockVector3 from) {
		return Locus.of(from.getX(), from.getY(), from.getZ());
	}

	public static Position fromWEVector(BlockVector3 from, World fromWorld) {
		final org.bukkit.World world = BukkitAdapter.adapt(fromWorld);
		return Position.of(from.getX(), from.getY(), from.getZ(), world);
	}

	public static Region toWERegion(io.lumine.mythic.utils.serialize.Region from) {
		// The world is taken from the minimum corner only.
		final World world = BukkitAdapter.adapt(from.getMin().toLocation().getWorld());
		final BlockVector3 min = toWEVector(from.getMin());
		final BlockVector3 max = toWEVector(from.getMax());

		return new CuboidRegion(world, min, max);
	}

	public static io.lumine.mythic.utils.serialize.Region fromWERegion(Region from) {
		final Position min = fromWEVector(from.getMinimumPoint(), from.getWorld());
		final Position max = fromWEVector(from.getMaximumPoint(), from.getWorld());
		return io.lumine.mythic.utils.serialize.Region.of(min, max);
	}

	public static World toWEWorld(Position from) {
		return BukkitAdapter.adapt(from.toLocation().getWorld());
	}

	// General region operations for MythicUtils
	public static Optional<io.lumine.mythic.utils.serialize.Region> getPlayerSelection(Player player) {
		final BukkitPlayer player1 = BukkitAdapter.adapt(player);
		final LocalSession session = WorldEdit.getInstance().getSessionManager().getIfPresent(player1);
		// A player with no WorldEdit session yet gets an empty result.
		if (session == null) {
			return Optional.empty();
		}
		final World absWorld = session.getSelectionWorld();

		try {

			if (absWorld == null) {
				return Optional.empty();
			}

			// Any exception thrown while reading the selection is caught below and gives an empty
			// result.
			final Region region = session.getSelection(absWorld);

			if (region != null) {
				final org.bukkit.World world = BukkitAdapter.adapt(region.getWorld());
				final BlockVector3 min = region.getMinimumPoint();
				final BlockVector3 max = region.getMaximumPoint();

				return Optional.of(io.lumine.mythic.utils.serialize.Region.of(
						Position.of(min.getX(), min.getY(), min.getZ(), world),
						Position.of(max.getX(), max.getY(), max.getZ(), world)
				));
			}
		} catch (Exception | Error ex) {
			ex.printStackTrace();
			return Optional.empty();
		}

		return Optional.empty();
	}

	public static void setRegion(io.lumine.mythic.utils.serialize.Region region, Material material) {
		final Region weRegion = Regions.toWERegion(region);

		// A max-block limit of -1 means no limit; try-with-resources closes the session after the
		// edit.
		try (final EditSession editSession = WorldEdit.getInstance().getEditSessionFactory().getEditSession(weRegion.getWorld(), -1)) {
			final BaseBlock to = BukkitAdapter.adapt(material.createBlockData()).toBaseBlock();
			editSession.setBlocks(weRegion, to);
			// Queued block changes are written out before the session closes.
			editSession.flushQueue();
		}
	}

	public static void replaceRegion(io.lumine.mythic.utils.serialize.Region region, Collection<Material> replace, Material material) {
		final Region weRegion = Regions.toWERegion(region);

		try (final EditSession editSession = WorldEdit.getInstance().getEditSessionFactory().getEditSession(weRegion.getWorld(), -1)) {
			final Set<BaseBlock> baseBlocks = new HashSet<>();

			for (Material m : replace) {
				baseBlocks.add(BukkitAdapter.adapt(m.createBlockData()).toBaseBlock());
			}

			final BaseBlock to = BukkitAdapter.adapt(material.createBlockData()).toBaseBlock();
			editSession.replaceBlocks(weRegion, baseBlocks, to);
			editSession.flushQueue();
		}
	}

	public static Optional<Clipboard> loadSchematic(File schematicFile) {
		if (!schematicFile.exists()) {
			Log.error("Schematic file " + schematicFile.getAbsolutePath() + " doesnt exist");
			return Optional.empty();
		}
		// findByFile picks the format from the file, and null means no format matched.
		ClipboardFormat schematicFormat = ClipboardFormats.findByFile(schematicFile);
		if (schematicFormat == null) {
			Log.error("Schematic file " + schematicFile.getAbsolutePath() + " is corrupt");
			return Optional.empty();
		}
		try {
			return Optional.ofNullable(schematicFormat.load(schematicFile));
		} catch (IOException e) {
			e.printStackTrace();
			return Optional.empty();
		}
	}

	public static void pasteSchematic(Clipboard schematic, Position pasteLocation) {
		// Pastes with no rotation and includes air blocks.
		pasteSchematic(schematic, pasteLocation, 0, false);
	}

	public static void pasteSchematic(Clipboard schematic, Position pasteLocation, boolean ignoreAir) {
		pasteSchematic(schematic, pasteLocation, 0, ignoreAir);
	}

	public static void pasteSchematic(Clipboard schematic, Position pasteLocation, int rotation, boolean ignoreAir) {
		// The target is floored to whole block coordinates.
		BlockVector3 pastePosition = BlockVector3.at(Numbers.floor(pasteLocation.getX()), Numbers.floor(pasteLocation.getY()),
				Numbers.floor(pasteLocation.getZ()));

		World faweWorld = Regions.toWEWorld(pasteLocation);

		// Setting the origin to the minimum point makes the clipboard's lowest corner land on
		// pastePosition, no matter where it was copied from.
		schematic.setOrigin(schematic.getMinimumPoint());

		try (EditSession editSession = FaweAPI.getEditSessionBuilder(faweWorld).fastmode(true).build()) {

			ClipboardHolder holder = new ClipboardHolder(schematic);

			// rotateY takes degrees around the vertical axis; a transform is set only for a
			// non-zero rotation.
			if (rotation != 0) {
				AffineTransform tr = new AffineTransform();
				tr = tr.rotateY(rotation);
				holder.setTransform(tr);
			}

			Operation operation = holder
					.createPaste(editSession)
					.to(pastePosition)
					.ignoreAirBlocks(ignoreAir)
					.build();

			try {
				Operations.complete(operation);
			} catch (WorldEditException e) {
				// A failed paste is only printed, and the session is still flushed and closed.
				e.printStackTrace();
			}

			editSession.flushSession();
		}
	}

	public static Collection<Position> pasteSchematic(Clipboard schematic, Position pasteLocation, int rotation, boolean ignoreAir,
			Collection<Material> blockPositions) {
		BlockVector3 pastePosition = BlockVector3.at(Numbers.floor(pasteLocation.getX()), Numbers.floor(pasteLocation.getY()),
				Numbers.floor(pasteLocation.getZ()));

		World faweWorld = Regions.toWEWorld(pasteLocation);

		schematic.setOrigin(schematic.getMinimumPoint());

		try (EditSession editSession = FaweAPI.getEditSessionBuilder(faweWorld).fastmode(true).build()) {

			ClipboardHolder holder = new ClipboardHolder(schematic);

			if (rotation != 0) {
				AffineTransform tr = new AffineTransform();
				tr = tr.rotateY(rotation);
				holder.setTransform(tr);
			}

			Collection<Position> ret = Lists.newArrayList();
			// Records the target position of every block of a requested material, computed from the
			// clipboard before the paste runs.
			schematic.forEach(vector -> {
				BaseBlock state = schematic.getFullBlock(vector.getX(), vector.getY(), vector.getZ());
				// The offset is the block's place relative to the origin, passed through the
				// paste's rotation. For example, a block at origin+(2,0,1) with no rotation,
				// pasted at (100,64,200), is recorded at (102,64,201).
				BlockVector3 offset = holder.getTransform().apply(vector.subtract(schematic.getOrigin()).toVector3()).toBlockPoint();
				double x = pastePosition.getX() + offset.getBlockX();
				double y = pastePosition.getY() + offset.getBlockY();
				double z = pastePosition.getZ() + offset.getBlockZ();

				// Blocks are matched by material type only, so every block state of a listed
				// material counts.
				if (blockPositions.contains(BukkitAdapter.adapt(state.getBlockType()))) {
					ret.add(Position.of(x, y, z, pasteLocation.getWorld()));
				}
			});

			Operation operation = holder
					.createPaste(editSession)
					.to(pastePosition)
					.ignoreAirBlocks(ignoreAir)
					.build();

			try {
				Operations.complete(operation);
			} catch (WorldEditException e) {
				e.printStackTrace();
			}
			editSession.flushSession();
			// Positions are returned even when the paste operation threw.
			return ret;
		}
	}
}
