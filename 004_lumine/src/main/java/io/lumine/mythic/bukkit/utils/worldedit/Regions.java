/*
 * Static helpers that link the plugin's serialisable Position, Locus and Region types to
 * WorldEdit's BlockVector3, Region and World, and use them to read a player's WorldEdit selection,
 * fill or replace cuboids, copy cuboids into clipboards, load and save schematic files, paste
 * clipboards, and undo edits. Conversions run through BukkitAdapter, so a world goes Bukkit to
 * WorldEdit on the way in and back on the way out. Every paste method except the useOriginalOrigin
 * variants moves the passed clipboard's origin to its minimum point, so the clipboard object is
 * changed for later callers. Most failures are printed and turned into an empty Optional or null
 * rather than thrown.
 */
package io.lumine.mythic.bukkit.utils.worldedit;

import com.google.common.collect.Lists;
import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.WorldEditException;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.bukkit.BukkitPlayer;
import com.sk89q.worldedit.extent.clipboard.BlockArrayClipboard;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.extent.clipboard.io.BuiltInClipboardFormat;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardFormat;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardFormats;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardReader;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardWriter;
import com.sk89q.worldedit.extent.transform.BlockTransformExtent;
import com.sk89q.worldedit.function.operation.ForwardExtentCopy;
import com.sk89q.worldedit.function.operation.Operation;
import com.sk89q.worldedit.function.operation.Operations;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.math.transform.AffineTransform;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.regions.RegionSelector;
import com.sk89q.worldedit.session.ClipboardHolder;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.block.BaseBlock;
import com.sk89q.worldedit.world.block.BlockTypes;

import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.logging.Log;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.bukkit.utils.serialize.Locus;
import io.lumine.mythic.bukkit.utils.serialize.Position;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * Holds no state; every member is a static method that reaches WorldEdit through its singleton
 * instance.
 */
public final class Regions {

    public static WorldEdit getWorldEdit() {
        return WorldEdit.getInstance();
    }

    /**
     * The world of the Position is dropped here; only its three coordinates reach the vector.
     */
    public static BlockVector3 toWEVector(Position from) {
        return BlockVector3.at(from.getX(), from.getY(), from.getZ());
    }

    /**
     * A Locus carries no world, so this overload and fromWEVector(BlockVector3) round-trip plain
     * coordinates only.
     */
    public static BlockVector3 toWEVector(Locus from) {
        return BlockVector3.at(from.getX(), from.getY(), from.getZ());
    }

    public static Locus fromWEVector(BlockVector3 from) {
        return Locus.of(from.getX(), from.getY(), from.getZ());
    }

    /**
     * The WorldEdit world is adapted back to a Bukkit world so the Position can be placed in a
     * real world.
     */
    public static Position fromWEVector(BlockVector3 from, World fromWorld) {
        org.bukkit.World world = BukkitAdapter.adapt(fromWorld);
        return Position.of(from.getX(), from.getY(), from.getZ(), world);
    }

    /**
     * The world comes from the minimum corner's location alone, so both corners are assumed to lie
     * in that world. The result is always a CuboidRegion spanning min to max inclusive.
     */
    public static Region toWERegion(io.lumine.mythic.bukkit.utils.serialize.Region from) {
        World world = BukkitAdapter.adapt(from.getMin().toLocation().getWorld());
        BlockVector3 min = toWEVector(from.getMin());
        BlockVector3 max = toWEVector(from.getMax());
        return new CuboidRegion(world, min, max);
    }

    /**
     * Uses the region's bounding-box corners, so a non-cuboid WorldEdit region comes back as the
     * cuboid that encloses it.
     */
    public static io.lumine.mythic.bukkit.utils.serialize.Region fromWERegion(Region from) {
        Position min = fromWEVector(from.getMinimumPoint(), from.getWorld());
        Position max = fromWEVector(from.getMaximumPoint(), from.getWorld());
        return io.lumine.mythic.bukkit.utils.serialize.Region.of(min, max);
    }

    public static World toWEWorld(Position from) {
        return BukkitAdapter.adapt(from.toLocation().getWorld());
    }

    /**
     * getIfPresent does not create a session, so a player who has never used WorldEdit gets an
     * empty result. Any exception or error from getSelection, such as one for an unfinished
     * selection, is printed and also gives an empty result.
     */
    public static Optional<io.lumine.mythic.bukkit.utils.serialize.Region> getPlayerSelection(Player player) {
        BukkitPlayer wePlayer = BukkitAdapter.adapt(player);
        LocalSession session = WorldEdit.getInstance().getSessionManager().getIfPresent(wePlayer);
        World absWorld = session == null ? null : session.getSelectionWorld();
        try {
            if (absWorld == null) return Optional.empty();
            Region region = session.getSelection(absWorld);
            if (region != null) {
                org.bukkit.World world = BukkitAdapter.adapt(region.getWorld());
                BlockVector3 min = region.getMinimumPoint();
                BlockVector3 max = region.getMaximumPoint();
                return Optional.of(
                        io.lumine.mythic.bukkit.utils.serialize.Region.of(
                                Position.of(min.getX(), min.getY(), min.getZ(), world),
                                Position.of(max.getX(), max.getY(), max.getZ(), world)
                        )
                );
            }
        } catch (Exception | Error ex) {
            ex.printStackTrace();
        }
        return Optional.empty();
    }

    /**
     * The incomplete region is cast to CuboidRegion, so a player using a non-cuboid selector gets
     * a ClassCastException that the catch prints before the method returns empty. Otherwise it
     * returns the first selected corner even when the second is not set yet.
     */
    public static Optional<Position> getPlayerSelectionPoint1(Player player) {
        BukkitPlayer wePlayer = BukkitAdapter.adapt(player);
        LocalSession session = WorldEdit.getInstance().getSessionManager().getIfPresent(wePlayer);
        World absWorld = session == null ? null : session.getSelectionWorld();
        try {
            if (absWorld == null) return Optional.empty();
            RegionSelector selector = session.getRegionSelector(absWorld);
            if (selector != null) {
                org.bukkit.World world = BukkitAdapter.adapt(selector.getWorld());
                CuboidRegion region = (CuboidRegion) selector.getIncompleteRegion();
                BlockVector3 point = region.getPos1();
                return Optional.of(Position.of(point.getX(), point.getY(), point.getZ(), world));
            }
        } catch (Exception | Error ex) {
            ex.printStackTrace();
        }
        return Optional.empty();
    }

    /**
     * Same path as getPlayerSelectionPoint1, but reads the second corner from the cuboid.
     */
    public static Optional<Position> getPlayerSelectionPoint2(Player player) {
        BukkitPlayer wePlayer = BukkitAdapter.adapt(player);
        LocalSession session = WorldEdit.getInstance().getSessionManager().getIfPresent(wePlayer);
        World absWorld = session == null ? null : session.getSelectionWorld();
        try {
            if (absWorld == null) return Optional.empty();
            RegionSelector selector = session.getRegionSelector(absWorld);
            if (selector != null) {
                org.bukkit.World world = BukkitAdapter.adapt(selector.getWorld());
                CuboidRegion region = (CuboidRegion) selector.getIncompleteRegion();
                BlockVector3 point = region.getPos2();
                return Optional.of(Position.of(point.getX(), point.getY(), point.getZ(), world));
            }
        } catch (Exception | Error ex) {
            ex.printStackTrace();
        }
        return Optional.empty();
    }

    /**
     * Fills the whole cuboid with one block. The session is opened in try-with-resources, so it is
     * closed before the caller receives it; the returned object is meant for later undo. Block
     * conversion sits outside the inner catch, so a failure there propagates, while a failure
     * while setting blocks prints and returns null.
     */
    public static EditSession setRegion(io.lumine.mythic.bukkit.utils.serialize.Region region, Material material) {
        Region weRegion = Regions.toWERegion(region);
        try (EditSession editSession = WorldEdit.getInstance().newEditSession(weRegion.getWorld())) {
            BaseBlock to = BukkitAdapter.adapt(material.createBlockData()).toBaseBlock();
            try {
                editSession.setBlocks(weRegion, to);
                editSession.flushSession();
                return editSession;
            } catch (Exception | Error ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Blocks matching any material in replace become material. Materials are gathered into a
     * HashSet, so duplicates in the collection collapse to one entry. As in setRegion, the
     * returned session is already closed, and null means the replace failed.
     */
    public static EditSession replaceRegion(io.lumine.mythic.bukkit.utils.serialize.Region region, Collection<Material> replace, Material material) {
        Region weRegion = Regions.toWERegion(region);
        try (EditSession editSession = WorldEdit.getInstance().newEditSession(weRegion.getWorld())) {
            Set<BaseBlock> baseBlocks = new HashSet<>();
            for (Material m : replace) {
                baseBlocks.add(BukkitAdapter.adapt(m.createBlockData()).toBaseBlock());
            }
            BaseBlock to = BukkitAdapter.adapt(material.createBlockData()).toBaseBlock();
            try {
                editSession.replaceBlocks(weRegion, baseBlocks, to);
                editSession.flushSession();
                return editSession;
            } catch (Exception | Error ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The clipboard is built over the same region and filled with a ForwardExtentCopy whose target
     * point is the region's minimum, so clipboard blocks keep their world coordinates. Entities
     * are copied too. The -1 passed to getEditSession is the block limit, which WorldEdit reads as
     * no limit.
     */
    public static Clipboard copyRegion(io.lumine.mythic.bukkit.utils.serialize.Region region) {
        Region weRegion = Regions.toWERegion(region);

        BlockArrayClipboard clipboard = new BlockArrayClipboard(weRegion);
        try (EditSession editSession = WorldEdit.getInstance().getEditSessionFactory().getEditSession(weRegion.getWorld(), -1)) {
            ForwardExtentCopy forwardExtentCopy = new ForwardExtentCopy(editSession, weRegion, clipboard, weRegion.getMinimumPoint());
            forwardExtentCopy.setCopyingEntities(true);
            try {
                // A copy failure is only printed, so the clipboard below is still returned and may
                // be empty or partly filled.
                Operations.complete(forwardExtentCopy);
            } catch (WorldEditException ex) {
                ex.printStackTrace();
            }

            return clipboard;
        }
    }

    /**
     * The format is chosen by ClipboardFormats.findByFile; a missing file or one no format
     * recognises is logged and yields empty. The input stream is handed to the reader, so closing
     * the reader at the end of the inner try closes the file.
     */
    public static Optional<Clipboard> loadSchematic(File schematicFile) {
        if (!schematicFile.exists()) {
            Log.error("Schematic file " + schematicFile.getAbsolutePath() + " doesnt exist");
            return Optional.empty();
        }
        ClipboardFormat schematicFormat = ClipboardFormats.findByFile(schematicFile);
        if (schematicFormat == null) {
            Log.error("Schematic file " + schematicFile.getAbsolutePath() + " is corrupt");
            return Optional.empty();
        }
        try {
            try (ClipboardReader reader = schematicFormat.getReader(new FileInputStream(schematicFile))) {
                return Optional.ofNullable(reader.read());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Optional.empty();
    }

    /**
     * Copies the region with copyRegion, then writes it. If no format matches the target file, the
     * Sponge schematic format is used. The clipboard is returned only after a successful write; an
     * IOException is logged and gives empty.
     */
    public static Optional<Clipboard> saveSchematic(io.lumine.mythic.bukkit.utils.serialize.Region region, File schematicFile) {
        Clipboard clipboard = copyRegion(region);

        Object o = ClipboardFormats.findByFile(schematicFile);
        if (o == null) {
            o = BuiltInClipboardFormat.SPONGE_SCHEMATIC;
        }

        try {
            try (ClipboardWriter reader = ((ClipboardFormat) o).getWriter(new FileOutputStream(schematicFile))) {
                reader.write(clipboard);
                return Optional.of(clipboard);
            }
        } catch (IOException e) {
            Log.error("Schematic file " + schematicFile.getAbsolutePath() + " is corrupt");
            e.printStackTrace();
        }
        return Optional.empty();
    }

    /**
     * Pastes at the region's minimum corner with no rotation and air included, resetting the
     * clipboard origin.
     */
    public static void pasteSchematic(Clipboard schematic, io.lumine.mythic.bukkit.utils.serialize.Region pasteLocation) {
        pasteSchematic(schematic, pasteLocation.getMin(), 0, false);
    }

    /**
     * Same defaults as the Region overload, with the paste point given directly.
     */
    public static void pasteSchematic(Clipboard schematic, Position pasteLocation) {
        pasteSchematic(schematic, pasteLocation, 0, false);
    }

    /**
     * This method will fix the origin of the clipboard!!
     */
    public static void pasteSchematic(Clipboard schematic, Position pasteLocation, boolean ignoreAir) {
        pasteSchematic(schematic, pasteLocation, 0, ignoreAir);
    }

    /**
     * This method will fix the origin of the clipboard!!
     */
    public static void pasteSchematic(Clipboard schematic, Position pasteLocation, int rotation, boolean ignoreAir) {
        // No callback is passed, and false for useOriginalOrigin means the origin is reset.
        pasteSchematicThen(schematic, pasteLocation, rotation, ignoreAir, false, null);
    }

    /**
     * Passing true keeps the clipboard's stored origin as the anchor, so pastePosition is where
     * that origin lands and the clipboard object is left unchanged.
     */
    public static void pasteSchematic(Clipboard schematic, Position pasteLocation, int rotation, boolean ignoreAir, boolean useOriginalOrigin) {
        pasteSchematicThen(schematic, pasteLocation, rotation, ignoreAir, useOriginalOrigin, null);
    }

    /**
     * This method will fix the origin of the clipboard!!
     */
    public static void pasteSchematicThen(Clipboard schematic, Position pasteLocation, int rotation, boolean ignoreAir, boolean useOriginalOrigin, Consumer<EditSession> then) {
        // Coordinates are floored to whole blocks, so a paste at (10.7, 64.2, -3.5) anchors at
        // (10, 64, -4). With the origin moved to the minimum point, pastePosition is where the
        // clipboard's lowest corner lands before any rotation.
        BlockVector3 pastePosition = BlockVector3.at(Numbers.floor(pasteLocation.getX()), Numbers.floor(pasteLocation.getY()), Numbers.floor(pasteLocation.getZ()));
        World faweWorld = Regions.toWEWorld(pasteLocation);
        if (!useOriginalOrigin) {
            schematic.setOrigin(schematic.getMinimumPoint());
        }
        try (EditSession editSession = WorldEdit.getInstance().newEditSession(faweWorld)) {
            ClipboardHolder holder = new ClipboardHolder(schematic);
            // Rotation is in degrees about the Y axis through the origin; 0 leaves the holder's
            // default transform untouched.
            if (rotation != 0) {
                AffineTransform tr = new AffineTransform();
                tr = tr.rotateY(rotation);
                holder.setTransform(tr);
            }
            Operation operation = holder.createPaste(editSession)
                    .to(pastePosition)
                    .ignoreAirBlocks(ignoreAir)
                    .build();
            try {
                // A failed paste is printed only; the flush and the callback below still run.
                Operations.complete(operation);
            } catch (WorldEditException e) {
                e.printStackTrace();
            }
            editSession.flushSession();
            // The callback runs inside the try block, so it sees the session before it is closed.
            if (then != null) {
                then.accept(editSession);
            }
        }
    }

    /**
     * This method will fix the origin of the clipboard!!
     */
    public static Collection<Position> pasteSchematic(Clipboard schematic, Position pasteLocation, int rotation, boolean ignoreAir, Collection<Material> blockPositions) {
        return pasteSchematic(schematic, pasteLocation, rotation, ignoreAir, false, blockPositions);
    }

    /**
     * This method will fix the origin of the clipboard!!
     */
    public static Collection<Position> pasteSchematic(Clipboard schematic, Position pasteLocation, int rotation, boolean ignoreAir, boolean useOriginalOrigin, Collection<Material> blockPositions) {
        // Before pasting, every clipboard cell is checked and the world position of each block
        // whose material is in blockPositions is collected. The check reads clipboard contents, so
        // ignoreAir does not affect which positions are returned.
        BlockVector3 pastePosition = BlockVector3.at(Numbers.floor(pasteLocation.getX()), Numbers.floor(pasteLocation.getY()), Numbers.floor(pasteLocation.getZ()));
        World faweWorld = Regions.toWEWorld(pasteLocation);
        BlockVector3 originOriginal = schematic.getOrigin();
        if (!useOriginalOrigin) {
            schematic.setOrigin(schematic.getMinimumPoint());
        }
        try (EditSession editSession = WorldEdit.getInstance().newEditSession(faweWorld)) {
            ClipboardHolder holder = new ClipboardHolder(schematic);
            if (rotation != 0) {
                AffineTransform tr = new AffineTransform();
                tr = tr.rotateY(rotation);
                holder.setTransform(tr);
            }

            // Positions are added in x, then y, then z order, one per matching clipboard cell.
            Collection<Position> ret = Lists.newArrayList();
            for (int x = schematic.getMinimumPoint().getX(); x <= schematic.getMaximumPoint().getX(); ++x) {
                for (int y = schematic.getMinimumPoint().getY(); y <= schematic.getMaximumPoint().getY(); ++y) {
                    for (int z = schematic.getMinimumPoint().getZ(); z <= schematic.getMaximumPoint().getZ(); ++z) {
                        BaseBlock state = schematic.getFullBlock(BlockVector3.at(x, y, z));
                        // The position is the paste point plus the offset from the clipboard
                        // origin, rotated by the holder's transform as the paste rotates it. For
                        // example, with origin (10,64,10), a block at (12,65,10), paste at
                        // (100,70,200) and no rotation, the result is (102,71,200).
                        BlockVector3 offset = holder.getTransform().apply(BlockVector3.at(x, y, z).subtract(schematic.getOrigin()).toVector3()).toBlockPoint();
                        double ax = pastePosition.getX() + offset.getX();
                        double ay = pastePosition.getY() + offset.getY();
                        double az = pastePosition.getZ() + offset.getZ();

                        // Only blocks whose material is in blockPositions are collected.
                        if (blockPositions.contains(BukkitAdapter.adapt(state.getBlockType()))) {
                            ret.add(Position.of(ax, ay, az, pasteLocation.getWorld()));
                        }
                    }
                }
            }

            // The paste is built only after the scan, so the scan reads the clipboard unchanged by
            // pasting.
            Operation operation = holder.createPaste(editSession)
                    .to(pastePosition)
                    .ignoreAirBlocks(ignoreAir)
                    .build();
            try {
                Operations.complete(operation);
            } catch (WorldEditException e) {
                e.printStackTrace();
            }
            editSession.flushSession();
            // The collected positions are returned even when the paste above failed.
            return ret;
        }
    }

    public static void pasteSchematicByBlock(Clipboard schematic, Position pasteLocation, int rotation, boolean ignoreAir, int blocksPerTick) {
        pasteSchematicByBlock(schematic, pasteLocation, rotation, ignoreAir, false, blocksPerTick);
    }

    /**
     * Spreads a paste over server ticks instead of doing it in one operation. No EditSession is
     * opened here; each block later gets its own through setBlock. The block state is passed
     * through BlockTransformExtent.transform with the holder's transform, so rotated directional
     * blocks face the new way as well as being moved.
     */
    public static void pasteSchematicByBlock(Clipboard schematic, Position pasteLocation, int rotation, boolean ignoreAir, boolean useOriginalOrigin, int blocksPerTick) {
        BlockVector3 pastePosition = BlockVector3.at(Numbers.floor(pasteLocation.getX()), Numbers.floor(pasteLocation.getY()), Numbers.floor(pasteLocation.getZ()));
        World faweWorld = Regions.toWEWorld(pasteLocation);
        if (!useOriginalOrigin) {
            schematic.setOrigin(schematic.getMinimumPoint());
        }
        ClipboardHolder holder = new ClipboardHolder(schematic);
        if (rotation != 0) {
            AffineTransform tr = new AffineTransform();
            tr = tr.rotateY(rotation);
            holder.setTransform(tr);
        }

        // i is the tick delay given to the next scheduled block, and blocks counts the blocks that
        // are placed.
        int i = 0;
        int blocks = 0;
        // y is the outer loop, so whole layers are scheduled in order from the bottom up and lower
        // layers get the earlier ticks.
        for (int y = schematic.getMinimumPoint().getY(); y <= schematic.getMaximumPoint().getY(); ++y) {
            for (int x = schematic.getMinimumPoint().getX(); x <= schematic.getMaximumPoint().getX(); ++x) {
                for (int z = schematic.getMinimumPoint().getZ(); z <= schematic.getMaximumPoint().getZ(); ++z) {
                    final BaseBlock state = BlockTransformExtent.transform(schematic.getFullBlock(BlockVector3.at(x, y, z)), holder.getTransform());
                    // The offset here is from the clipboard origin, rotated by the holder's
                    // transform, matching where a normal paste puts each block.
                    BlockVector3 offset = holder.getTransform().apply(BlockVector3.at(x, y, z).subtract(schematic.getOrigin()).toVector3()).toBlockPoint();
                    double ax = pastePosition.getX() + offset.getX();
                    double ay = pastePosition.getY() + offset.getY();
                    double az = pastePosition.getZ() + offset.getZ();
                    // When ignoreAir is set, air is skipped before counting, so it neither takes
                    // a tick slot nor gets placed.
                    if (ignoreAir && state.getBlockType() == BlockTypes.AIR) continue;

                    ++blocks;
                    // Tick delay i starts at 0 and rises by one after every blocksPerTick counted
                    // blocks. With blocksPerTick = 3, blocks 1 and 2 run at delay 0 and blocks 3
                    // to 5 at delay 1, so the first batch holds one block fewer. A blocksPerTick
                    // of 0 throws ArithmeticException.
                    if (blocks % blocksPerTick == 0) {
                        i++;
                    }

                    // Each block is scheduled as its own sync task and gets its own EditSession
                    // through setBlock. Values captured here are final per iteration, so each task
                    // writes its own block. The holder's rotation is applied to both position and
                    // block state above.
                    Schedulers.sync().runLater(() -> {
                        setBlock(faweWorld, BlockVector3.at(ax, ay, az), state);
                    }, i);
                }
            }
        }
    }

    /**
     * Each call opens, flushes and closes its own session, so every block placed this way is a
     * separate undoable edit. Returns the closed session, or null if setting the block failed.
     */
    public static EditSession setBlock(World faweWorld, BlockVector3 position, BaseBlock to) {
        try (EditSession editSession = WorldEdit.getInstance().newEditSession(faweWorld)) {
            try {
                editSession.setBlock(position, to);
                editSession.flushSession();
                return editSession;
            } catch (Exception | Error ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Like setRegion, but takes an already converted WorldEdit region and block, so no Bukkit
     * conversion is done.
     */
    public static EditSession setBlocks(Region weRegion, BaseBlock to) {
        try (EditSession editSession = WorldEdit.getInstance().newEditSession(weRegion.getWorld())) {
            try {
                editSession.setBlocks(weRegion, to);
                editSession.flushSession();
                return editSession;
            } catch (Exception | Error ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reverts the changes recorded in the given session by replaying its undo into a new session
     * for the same world, then flushes that session so the reverted blocks are written before
     * logging.
     */
    public static void undo(EditSession session) {
        try (EditSession editSession = WorldEdit.getInstance().newEditSession(session.getWorld())) {
            session.undo(editSession);
            editSession.flushSession();
            Log.info("Undo completed");
            return;
        }
    }
}
