/*
 * Pastes a WorldEdit clipboard, loaded from a schematic file, at the target location of a skill
 * cast, doing the work on an async task. The constructor reads the line config; a fixed schematic
 * name is turned into a file after loading, while a placeholder name is looked up again on every
 * cast and written into the same shared field. The paste point is shifted back by half the
 * clipboard size when centering, then moved by the offsets. With a blocks-per-tick value the paste
 * goes block by block; otherwise it runs in one step, its edit session is registered with
 * UndoPasteMechanic, and it can be undone after a delay. When a chest drop table is set, chest
 * positions are found in the clipboard before the paste and filled with generated loot 40 ticks
 * later.
 */
package io.lumine.mythic.core.skills.mechanics;

import com.google.common.collect.Lists;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.block.BlockTypes;

import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.api.drops.IDrop;
import io.lumine.mythic.api.drops.IItemDrop;
import io.lumine.mythic.api.skills.ITargetedLocationSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.serialize.Position;
import io.lumine.mythic.bukkit.utils.worldedit.Regions;
import io.lumine.mythic.core.drops.DropMetadataImpl;
import io.lumine.mythic.core.drops.DropTable;
import io.lumine.mythic.core.drops.droppables.CustomDrop;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Collection;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.inventory.ItemStack;

/**
 * Paste a schematic file
 */
@MythicMechanic(
    author = "Ashijin",
    name = "pasteSchematic",
    aliases = {"schematicPaste", "fawePaste", "wePaste"},
    premium = true,
    version = "4.11",
    description = "Pastes a schematic using Fawe"
)
public class WEPasteSchematicMechanic extends SkillMechanic implements ITargetedLocationSkill {
    @MythicField(name = "schematic", aliases = "s", description = "The name of the schematic to paste")
    private PlaceholderString schematicName;

    @MythicField(name = "ignoreAir", aliases = {"pasteAir", "air"}, description = "Whether to ignore air blocks during pasting")
    private boolean ignoreAir;

    @MythicField(name = "xOffset", aliases = {"xo", "x"}, description = "The X offset for pasting the schematic")
    private PlaceholderInt x;

    @MythicField(name = "yOffset", aliases = {"yo", "y"}, description = "The Y offset for pasting the schematic")
    private PlaceholderInt y;

    @MythicField(name = "zOffset", aliases = {"zo", "z"}, description = "The Z offset for pasting the schematic")
    private PlaceholderInt z;

    @MythicField(name = "rotation", aliases = {"rot", "r"}, description = "The rotation of the schematic (in degrees)")
    private PlaceholderInt rotation;

    @MythicField(name = "chestDropTable", aliases = {"chests", "cdt"}, description = "The drop table for chest blocks")
    private PlaceholderString chestDropTable;

    @MythicField(name = "trapchestDropTable", aliases = {"trapchests", "tcdt"}, description = "The drop table for trap chest blocks")
    private PlaceholderString trapchestDropTable;

    @MythicField(name = "center", aliases = "c", description = "Whether or not to center the schematic")
    private boolean center;

    @MythicField(name = "blocksPerTick", aliases = "bpt", description = "The number of blocks pasted per tick")
    private int blocksPerTick;

    @MythicField(name = "duration", aliases = "d", description = "The duration (in ticks) for pasting the schematic")
    private int duration;

    // Key used to register the edit session with UndoPasteMechanic; when null, the resolved
    // schematic name is used as the key instead.
    private String pasteID;

    // Stays null until a static name is resolved on the second pass, or until a cast resolves a
    // placeholder name; each such cast overwrites it.
    private transient File schematicFile = null;

    /**
     * @param manager executor
     * @param file    file
     * @param skill   skill
     * @param mlc     line config
     */
    public WEPasteSchematicMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);

        // Without premium the constructor stops here and leaves every option field unset, so
        // castAtLocation repeats this check before it reads any of them.
        if (!MythicBukkit.isVolatile()) {
            MythicLogger.errorMechanicConfig(this, mlc, "pasteSchematic mechanic requires Mythic Premium");
            return;
        }

        this.schematicName = mlc.getPlaceholderString(new String[]{"schematic", "s"}, null);
        this.pasteID = mlc.getString(new String[]{"id", "pasteid", "pid"}, null);

        // The config key asks whether air should be pasted, so the stored flag is its negation; by
        // default air is not pasted and ignoreAir is true.
        this.ignoreAir = !mlc.getBoolean(new String[]{"pasteair", "air", "a"}, false);

        this.x = mlc.getPlaceholderInteger(new String[]{"xoffset", "xo", "x"}, 0, new String[0]);
        this.y = mlc.getPlaceholderInteger(new String[]{"yoffset", "yo", "y"}, 0, new String[0]);
        this.z = mlc.getPlaceholderInteger(new String[]{"zoffset", "zo", "z"}, 0, new String[0]);

        // Centering is on unless the line turns it off, and the paste calls below receive its
        // negation.
        this.center = mlc.getBoolean(new String[]{"center", "c"}, true);
        this.rotation = mlc.getPlaceholderInteger(new String[]{"rotation", "rot", "r"}, 0, new String[0]);

        this.chestDropTable = mlc.getPlaceholderString(new String[]{"chestDropTable", "chests", "cdt"}, "");
        this.trapchestDropTable = mlc.getPlaceholderString(new String[]{"trapchestDropTable", "trapchests", "tcdt"}, "");

        // Are we using ticks
        this.blocksPerTick = mlc.getInteger(new String[]{"blocksPerTick", "bpt"}, 0);

        // How long is this schematic here
        this.duration = mlc.getInteger(new String[]{"duration", "d"}, 0);

        // Update our file if it's not based on placeholder
        if (this.schematicName.isStatic()) {
            // The lookup is deferred to the plugin clock's second pass rather than done during
            // construction.
            this.getPlugin().getClock().queueSecondPass(() -> this.schematicFile = getManager().getSchematic(this.schematicName.get()));
        }
    }

    @Override
    public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
        if (!MythicBukkit.isVolatile()) {
            MythicLogger.errorMechanicConfig(this, config, "pasteSchematic mechanic requires Mythic Premium");
            return SkillResult.REQUIRES_PREMIUM;
        }

        // Starts as SUCCESS; the async task writes INVALID_CONFIG into it when the schematic file
        // is missing or cannot be loaded.
        AtomicReference<SkillResult> result = new AtomicReference<>(SkillResult.SUCCESS);

        Schedulers.async().run(() -> {
            // A placeholder name can resolve to a different file for each caster, so it is looked
            // up inside the task on every cast.
            if (!this.schematicName.isStatic()) {
                String schematic = this.schematicName.get(data);
                this.schematicFile = getManager().getSchematic(schematic);
            }

            // When no file was found, the error names the resolved schematic name; when a file was
            // found but does not exist, it names the absolute path.
            if (schematicFile == null || !schematicFile.exists()) {
                MythicLogger.errorMechanicConfig(this, config, "Could not find schematic file "
                        + (schematicFile == null ? this.schematicName.get(data) : schematicFile.getAbsolutePath()));
                result.set(SkillResult.INVALID_CONFIG);
                return;
            }

            Optional<Clipboard> maybeClipboard = Regions.loadSchematic(schematicFile);

            if (maybeClipboard.isEmpty()) {
                MythicLogger.errorMechanicConfig(this, config, "Could not load schematic");
                result.set(SkillResult.INVALID_CONFIG);
                return;
            }

            Clipboard clipboard = maybeClipboard.get();

            Position position = target.toPosition();

            // Integer division takes half of each dimension, rounded down; a clipboard 9 wide, 5
            // high and 4 long moves the point back by 4, 2 and 2.
            if (this.center) {
                position = position.subtract(
                    clipboard.getRegion().getWidth() / 2,
                    clipboard.getRegion().getHeight() / 2,
                    clipboard.getRegion().getLength() / 2
                );
            }

            position = position.add(this.x.get(data), this.y.get(data), this.z.get(data));

            // This block-by-block branch registers no undo, schedules no revert and fills no
            // chests.
            if (this.blocksPerTick > 0) {
                MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Pasting schematic at {0} with BPT {1}", position.toString(), blocksPerTick);
                Regions.pasteSchematicByBlock(clipboard, position, this.rotation.get(data), ignoreAir, !this.center, this.blocksPerTick);
            } else {
                MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Pasting schematic at {0}", position.toString());

                // We want to fill our chests
                String dropTable = this.chestDropTable.get(data);
                // The lambdas below need an effectively final copy, because position was
                // reassigned above.
                Position finalPosition = position;

                if (dropTable.isEmpty()) {
                    MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "No chest droptables to fill");

                    Regions.pasteSchematicThen(clipboard, finalPosition, this.rotation.get(data), ignoreAir, !this.center, editSession -> {
                        // Each paste is stored under the explicit id when one was configured;
                        // otherwise it is stored under the schematic name resolved for this cast.
                        if(pasteID != null) {
                            UndoPasteMechanic.addUndoableSchematic(pasteID, editSession);
                        } else {
                            UndoPasteMechanic.addUndoableSchematic(schematicName.get(data), editSession);
                        }

                        // We also want to revert our paste after duration if the duration is above 0
                        if (duration > 0) {
                            // The undo is scheduled on the main thread, duration ticks after the
                            // paste callback runs.
                            Schedulers.sync().runLater(() -> {
                                Regions.undo(editSession);
                            }, duration);
                        }
                    });
                } else {
                    // We need to find our chests depending on the schematic
                    MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Filling chests with droptable");
                    // Chest positions are collected from the clipboard before the paste, so they
                    // do not depend on reading the world afterwards.
                    Collection<Position> chests = Lists.newArrayList();

                    BlockVector3 minPoint = clipboard.getMinimumPoint();
                    BlockVector3 maxPoint = clipboard.getMaximumPoint();

                    // The whole bounding box, bounds included, is walked; only blocks whose type
                    // is exactly CHEST are collected.
                    for (int x = minPoint.getX(); x <= maxPoint.getX(); ++x) {
                        for (int y = minPoint.getY(); y <= maxPoint.getY(); ++y) {
                            for (int z = minPoint.getZ(); z <= maxPoint.getZ(); ++z) {
                                if (clipboard.getFullBlock(BlockVector3.at(x, y, z)).getBlockType() == BlockTypes.CHEST) {
                                    // Each world coordinate is the paste point plus the block's
                                    // distance from the clipboard minimum; with minimum x 10, a
                                    // chest at x 12 and a paste point at x 100, the result is 102.
                                    double ax = finalPosition.getX() + (x - minPoint.getBlockX());
                                    double ay = finalPosition.getY() + (y - minPoint.getBlockY());
                                    double az = finalPosition.getZ() + (z - minPoint.getBlockZ());

                                    chests.add(Position.of(ax, ay, az, finalPosition.getWorld()));
                                }
                            }
                        }
                    }

                    Regions.pasteSchematicThen(clipboard, finalPosition, this.rotation.get(data), ignoreAir, !this.center, editSession -> {
                        if(pasteID != null) {
                            UndoPasteMechanic.addUndoableSchematic(pasteID, editSession);
                        } else {
                            UndoPasteMechanic.addUndoableSchematic(schematicName.get(data), editSession);
                        }

                        // We also want to revert our paste after duration if the duration is above 0
                        if (duration > 0) {
                            Schedulers.sync().runLater(() -> {
                                Regions.undo(editSession);
                            }, duration);
                        }
                    });

                    // 2 seconds later, we'll fill our chests
                    Schedulers.sync().runLater(() -> {
                        // Block states are read again at fill time, and a position whose block is
                        // no longer a chest is skipped.
                        for (Position pos : chests) {
                            BlockState state = pos.toLocation().getBlock().getState();

                            if (state instanceof Chest chest) {
                                fillChest(data, chest, dropTable);
                            }
                        }
                    }, 40L);
                }
            }
        });

        return result.get();
    }

    // Clears the chest, generates one roll of the named drop table for the caster, turns the item
    // drops into Bukkit stacks and puts them into random empty slots until the items run out or
    // the inventory is full.
    private void fillChest(SkillMetadata data, Chest chest, String dropTable) {
        MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "-- Filling chest ac at {0}", chest.getLocation().toString());
        // Anything already in the chest, such as contents that came from the schematic, is removed
        // before the loot goes in.
        chest.getInventory().clear();

        // The caster is used both as the dropper and as the entity in the drop metadata.
        DropMetadata meta = new DropMetadataImpl(data.getCaster(), data.getCaster().getEntity(), data, null);
        DropTable table = getPlugin().getDropManager().getDropTable(dropTable).get();
        Collection<ItemStack> items = Lists.newArrayList();

        // Each generated loot entry is passed to getDrop together with its own amount.
        table.generate(meta).getLootTable().forEach(type -> {
            double amount = type.getAmount();
            IDrop drop;

            // A CustomDrop wraps the real drop in an Optional; an empty Optional means the entry
            // gives nothing and is skipped.
            if (type instanceof CustomDrop) {
                if (((CustomDrop) type).getDrop().isEmpty()) {
                    return;
                }

                drop = ((CustomDrop) type).getDrop().get();
            } else {
                drop = type;
            }

            // Only item drops produce stacks; any other kind of drop in the table is ignored here.
            if (drop instanceof IItemDrop itemDrop) {
                AbstractItemStack stack = itemDrop.getDrop(meta, amount);

                if (stack != null) {
                    items.add(BukkitAdapter.adapt(stack));
                }
            }
        });

        // Let's put our items into this chest in a random order
        for (ItemStack itemStack : items) {
            // Stop once the chest has no empty slot left
            if (chest.getInventory().firstEmpty() == -1) {
                // Checking this first is what lets the random search below end, since it
                // guarantees at least one empty slot.
                break;
            }

            // Get a random open slot
            int slot = -1;

            do {
                // Math.random() is below 1, so for a 27-slot chest the index runs from 0 to 26;
                // the draw repeats until it lands on an empty slot.
                slot = (int) (Math.random() * chest.getInventory().getSize());
            } while (chest.getInventory().getItem(slot) != null);

            // Swap this item, there wasn't one here before
            chest.getInventory().setItem(slot, itemStack);
        }
    }
}
