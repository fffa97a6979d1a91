/*
 * Pastes a stored schematic at a target location, optionally centred and offset, and registers the
 * paste so it can be undone by key or automatically after a set time. The constructor reads the
 * options and, for a fixed schematic name, resolves the file in a later load pass. Each cast then
 * loads and pastes on an async task, either block by block at a set rate or in one edit session.
 * In the edit-session case, when a chest drop table is set, chest positions are found in the
 * clipboard before pasting, and those chests are cleared and filled with generated loot a short
 * while later.
 */
package io.lumine.mythic.core.skills.mechanics;

import com.google.common.collect.Lists;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.block.BlockTypes;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.drops.IDrop;
import io.lumine.mythic.api.drops.IItemDrop;
import io.lumine.mythic.api.skills.ITargetedLocationSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDuration;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.numbers.DurationUnit;
import io.lumine.mythic.bukkit.utils.serialize.Position;
import io.lumine.mythic.bukkit.utils.worldedit.Regions;
import io.lumine.mythic.core.drops.DropMetadataImpl;
import io.lumine.mythic.core.drops.DropTable;
import io.lumine.mythic.core.drops.droppables.CustomDrop;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.logging.MythicLogger.DebugLevel;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Collection;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import org.bukkit.block.Chest;
import org.bukkit.inventory.ItemStack;

@MythicMechanic(
        author    = "Morgan Doe",
        name      = "pasteSchematic",
        aliases   = {"schematicPaste", "fawePaste", "wePaste"},
        premium   = true,
        version   = "4.11",
        description = "Pastes a schematic using Fawe"
)
public class WEPasteSchematicMechanic extends SkillMechanic implements ITargetedLocationSkill {

    @MythicField(
            name = "schematic",
            aliases = {"s"},
            description = "The name of the schematic to paste"
    )
    private PlaceholderString schematicName;

    @MythicField(
            name = "ignoreAir",
            aliases = {"pasteAir", "air"},
            description = "Whether to ignore air blocks during pasting"
    )
    private boolean ignoreAir;

    @MythicField(
            name = "xOffset",
            aliases = {"xo", "x"},
            description = "The X offset for pasting the schematic"
    )
    private PlaceholderInt x;

    @MythicField(
            name = "yOffset",
            aliases = {"yo", "y"},
            description = "The Y offset for pasting the schematic"
    )
    private PlaceholderInt y;

    @MythicField(
            name = "zOffset",
            aliases = {"zo", "z"},
            description = "The Z offset for pasting the schematic"
    )
    private PlaceholderInt z;

    @MythicField(
            name = "rotation",
            aliases = {"rot", "r"},
            description = "The rotation of the schematic (in degrees)"
    )
    private PlaceholderInt rotation;


    @MythicField(
            name = "chestDropTable",
            aliases = {"chests","cdt"},
            description = "The drop table for chest blocks"
    )
    private PlaceholderString chestDropTable;

    @MythicField(
            name = "trapchestDropTable",
            aliases = {"trapchests","tcdt"},
            description = "The drop table for trap chest blocks"
    )
    private PlaceholderString trapchestDropTable;

    @MythicField(
            name = "center",
            aliases = {"c"},
            description = "Whether or not to center the schematic"
    )
    private boolean center;

    @MythicField(
            name = "blocksPerTick",
            aliases = {"bpt"},
            description = "The number of blocks pasted per tick"
    )
    private int blocksPerTick;

    @MythicField(
            name = "duration",
            aliases = {"d"},
            description = "The duration (in ticks) for pasting the schematic"
    )
    private PlaceholderDuration duration;

    // Key under which the edit session is registered for undo; when it is absent, the resolved
    // schematic name is used instead.
    private String pasteID;


    // Stays null until resolved: by the second-pass task for a static name, or on every cast for a
    // placeholder name. A null or missing file makes a cast log an error and stop.
    private transient File schematicFile = null;

    public WEPasteSchematicMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        // Without volatile mode the constructor returns before reading any option, so the fields
        // keep their Java defaults. castAtLocation repeats the check and returns REQUIRES_PREMIUM
        // before it touches them.
        if (!MythicBukkit.isVolatile()) {
            MythicLogger.errorMechanicConfig(this, mlc, "pasteSchematic mechanic requires Mythic Premium");
            return;
        }

        schematicName = mlc.getPlaceholderString(new String[]{"schematic", "s"}, null);
        pasteID = mlc.getString(new String[]{"id","pasteid","pid"}, null);
        // The configured flag says whether to paste air, so it is inverted: pasteair=true gives
        // ignoreAir=false, and the default false gives ignoreAir=true.
        ignoreAir = !mlc.getBoolean(new String[]{"pasteair", "air", "a"}, false);
        x = mlc.getPlaceholderInteger(new String[]{"xoffset", "xo", "x"}, 0);
        y = mlc.getPlaceholderInteger(new String[]{"yoffset", "yo", "y"}, 0);
        z = mlc.getPlaceholderInteger(new String[]{"zoffset", "zo", "z"}, 0);
        center = mlc.getBoolean(new String[]{"center", "c"}, true);
        rotation = mlc.getPlaceholderInteger(new String[]{"rotation", "rot", "r"}, 0);
        chestDropTable = mlc.getPlaceholderString(new String[]{"chestDropTable", "chests","cdt"}, "");
        trapchestDropTable = mlc.getPlaceholderString(new String[]{"trapchestDropTable","trapchests","tcdt"}, "");
        // Zero or below selects the single edit-session paste; a positive value selects
        // block-by-block pasting at that rate.
        blocksPerTick = mlc.getInteger(new String[]{"blocksPerTick", "bpt"}, 0);
        duration = mlc.getPlaceholderDuration(new String[]{"duration", "d"}, DurationUnit.TICKS, "0");

        // A static name is looked up once, deferred to the plugin clock's second pass. Placeholder
        // names are looked up on each cast instead.
        if (schematicName.isStatic()) {
            getPlugin().getClock().queueSecondPass(() ->
                    schematicFile = getManager().getSchematic(schematicName.get()));
        }
    }

    @Override
    public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
        if (!MythicBukkit.isVolatile()) {
            MythicLogger.errorMechanicConfig(this, config, "pasteSchematic mechanic requires Mythic Premium");
            return SkillResult.REQUIRES_PREMIUM;
        }

        // Starts as SUCCESS; the async task sets INVALID_CONFIG when the file is missing or cannot
        // be loaded.
        AtomicReference<SkillResult> result = new AtomicReference<>(SkillResult.SUCCESS);
        // Resolved from the cast's metadata before the task starts, as a count of ticks; zero
        // means the paste is never undone automatically.
        int duration = this.duration.get(data).getTicks();
        Schedulers.async().run(() -> {
            if (!schematicName.isStatic()) {

                String schematic = schematicName.get(data);
                schematicFile = getManager().getSchematic(schematic);
            }

            // The error shows the name when no file was resolved, and the absolute path when the
            // file is missing from disk.
            if (schematicFile == null || !schematicFile.exists()) {
                MythicLogger.errorMechanicConfig(this, config, "Could not find schematic file "
                        + (schematicFile == null ? schematicName.get(data) : schematicFile.getAbsolutePath()));
                result.set(SkillResult.INVALID_CONFIG);
                return;
            }

            // An empty Optional means the file could not be read as a clipboard, which is reported
            // as INVALID_CONFIG like a missing file.
            Optional<Clipboard> maybeClipboard = Regions.loadSchematic(schematicFile);
            if (!maybeClipboard.isPresent()) {
                MythicLogger.errorMechanicConfig(this, config, "Could not load schematic");
                result.set(SkillResult.INVALID_CONFIG);
                return;
            }

            Clipboard clipboard = maybeClipboard.get();
            Position position = target.toPosition();
            // Centering shifts the origin back by half of each dimension, using integer division:
            // a region 9 wide, 4 high and 6 long moves the position by (-4, -2, -3).
            if (center) {
                position = position.subtract(
                        clipboard.getRegion().getWidth() / 2,
                        clipboard.getRegion().getHeight() / 2,
                        clipboard.getRegion().getLength() / 2);
            }
            // Offsets are applied after centering, so they are relative to the centred origin.
            // With target (100, 64, 100), the 9×4×6 region above and yOffset 1, the paste position
            // is (96, 63, 97).
            position = position.add(x.get(data), y.get(data), z.get(data));
            // The block-by-block path does not register an undo, schedule auto-removal or fill
            // chests; those steps exist only in the else branch.
            if (blocksPerTick > 0) {
                MythicLogger.debug(DebugLevel.MECHANIC, "Pasting schematic at {0} with BPT {1}", position.toString(), blocksPerTick);
                Regions.pasteSchematicByBlock(clipboard, position, rotation.get(data), ignoreAir, !center, blocksPerTick);
            } else {
                MythicLogger.debug(DebugLevel.MECHANIC, "Pasting schematic at {0}", position.toString());
                // Only the chest table is consulted. An empty result, which is the default, skips
                // the chest scan.
                var dropTable = chestDropTable.get(data);
                var finalPosition = position;
                if (dropTable.isEmpty()) {
                    MythicLogger.debug(DebugLevel.MECHANIC, "No chest droptables to fill");
                    // When the paste finishes, its edit session is registered for undo under
                    // pasteID or the schematic name. When duration is positive, an undo is also
                    // scheduled on the main thread that many ticks later.
                    Regions.pasteSchematicThen(clipboard, finalPosition, rotation.get(data), ignoreAir, !center, (editSession) -> {
                        if (pasteID != null) UndoPasteMechanic.addUndoableSchematic(pasteID, editSession);
                        else UndoPasteMechanic.addUndoableSchematic(schematicName.get(data), editSession);
                        if (duration > 0)
                            Schedulers.sync().runLater(() -> Regions.undo(editSession), duration);
                    });
                } else {
                    MythicLogger.debug(DebugLevel.MECHANIC, "Filling chests with droptable");
                    // Chest positions are collected from the clipboard contents, not from the
                    // world, before the paste is issued.
                    Collection<Position> chests = Lists.newArrayList();
                    BlockVector3 minPoint = clipboard.getMinimumPoint();
                    BlockVector3 maxPoint = clipboard.getMaximumPoint();
                    // Scans every block of the clipboard's bounding box, inclusive at both ends,
                    // and keeps only blocks of the plain chest type.
                    for (int cx = minPoint.getX(); cx <= maxPoint.getX(); cx++) {
                        for (int cy = minPoint.getY(); cy <= maxPoint.getY(); cy++) {
                            for (int cz = minPoint.getZ(); cz <= maxPoint.getZ(); cz++) {
                                if (clipboard.getFullBlock(BlockVector3.at(cx, cy, cz)).getBlockType() == BlockTypes.CHEST) {
                                    // Each chest's offset from the clipboard minimum is added to
                                    // the paste position. A minimum of (10, 64, -5), a chest at
                                    // (12, 65, -5) and a paste position of (100, 70, 200) give
                                    // (102, 71, 200).
                                    double ax = finalPosition.getX() + (cx - minPoint.getBlockX()),
                                            ay = finalPosition.getY() + (cy - minPoint.getBlockY()),
                                            az = finalPosition.getZ() + (cz - minPoint.getBlockZ());
                                    chests.add(Position.of(ax, ay, az, finalPosition.getWorld()));
                                }
                            }
                        }
                    }
                    // Same paste and undo registration as in the branch without a drop table.
                    Regions.pasteSchematicThen(clipboard, finalPosition, rotation.get(data), ignoreAir, !center, (editSession) -> {
                        if (pasteID != null) UndoPasteMechanic.addUndoableSchematic(pasteID, editSession);
                        else UndoPasteMechanic.addUndoableSchematic(schematicName.get(data), editSession);
                        if (duration > 0)
                            Schedulers.sync().runLater(() -> Regions.undo(editSession), duration);
                    });
                    // Filling runs on the main thread 40 ticks after it is scheduled. Any
                    // collected position whose block is not a chest by then is skipped.
                    Schedulers.sync().runLater(() -> {
                        for (Position pos : chests) {
                            var ac = pos.toLocation().getBlock().getState();
                            if (ac instanceof Chest chest) fillChest(data, chest, dropTable);
                        }
                    }, 40);

                }
            }
        });

        return result.get();
    }

    // Replaces the chest's contents with one roll of the named drop table. The table's Optional is
    // unwrapped directly, so the name must refer to an existing drop table.
    private void fillChest(SkillMetadata data, Chest chest, String dropTable) {
        MythicLogger.debug(DebugLevel.MECHANIC, "-- Filling chest ac at {0}", chest.getLocation().toString());
        // Clearing first discards any items the pasted chest already held.
        chest.getInventory().clear();
        // The caster serves as both the drop's source and its entity, and this one metadata is
        // passed to every item generated below.
        var meta = new DropMetadataImpl(data.getCaster(), data.getCaster().getEntity(), data, null);
        Collection<ItemStack> items = Lists.newArrayList();
        ((DropTable) getPlugin().getDropManager().getDropTable(dropTable).get()).generate(meta).getLootTable().forEach(type -> {
            double amount = type.getAmount();
            IDrop drop;
            // Custom drops are unwrapped to the drop they hold. A custom drop with nothing inside
            // is skipped by returning from this lambda.
            if (type instanceof CustomDrop customDrop) {
                if (customDrop.getDrop().isEmpty()) return;
                drop = customDrop.getDrop().get();
            } else {
                drop = type;
            }
            // Only item drops yield stacks; other drop kinds put nothing in the chest, and a null
            // stack is skipped.
            if (drop instanceof IItemDrop itemDrop) {
                var stack = itemDrop.getDrop(meta, amount);
                if (stack != null)
                    items.add(BukkitAdapter.adapt(stack));
            }
        });
        for (ItemStack itemStack : items) {
            // Stops once the chest is full, which also keeps the random-slot loop below from
            // running forever.
            if (chest.getInventory().firstEmpty() == -1) break;
            int slot;
            do {
                // Picks random slots until an empty one turns up. Items left over once no empty
                // slot remains are not placed.
                slot = (int) (Math.random() * chest.getInventory().getSize());
            }
            while (chest.getInventory().getItem(slot) != null);
            int fslot = slot;
            chest.getInventory().setItem(fslot, itemStack);
        }
    }

}
