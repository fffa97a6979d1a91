/*
 * Pastes a schematic at a targeted location, centred on the target and shifted by configured
 * offsets. After the paste it either schedules an undo or fills the pasted chests from a drop
 * table. The constructor reads the config and, for a static schematic name, resolves the file
 * later on the clock's second pass. castAtLocation resolves dynamic names on every cast, loads the
 * clipboard and picks one of the two paste paths, and fillChest clears a chest and scatters
 * generated items into random empty slots. The resolved file is shared instance state, so each
 * cast with a dynamic name overwrites it.
 */
package io.lumine.mythic.core.skills.mechanics;

import com.google.common.collect.Lists;
import com.sk89q.worldedit.extent.clipboard.Clipboard;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.api.drops.IDrop;
import io.lumine.mythic.api.skills.ITargetedLocationSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.serialize.Position;
import io.lumine.mythic.bukkit.utils.worldedit.Regions;
import io.lumine.mythic.core.drops.DropMetadataImpl;
import io.lumine.mythic.core.drops.DropTable;
import io.lumine.mythic.core.drops.droppables.CustomDrop;
import io.lumine.mythic.core.drops.droppables.ItemDrop;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Collection;
import java.util.Optional;

import org.bukkit.Material;
import org.bukkit.block.Chest;
import org.bukkit.inventory.ItemStack;

@MythicMechanic(
        author = "ExampleAuthor",
        name = "pasteSchematic",
        aliases = {"schematicPaste", "fawePaste", "wePaste"},
        premium = true,
        version = "4.11",
        description = "Pastes a schematic using Fawe"
)
public class PasteSchematicMechanic extends SkillMechanic implements ITargetedLocationSkill {

    private PlaceholderString schematicName;
    private boolean ignoreAir;
    private int x;
    private int y;
    private int z;
    private int rotation;

    private PlaceholderString chestDropTable;
    private PlaceholderString trapchestDropTable;

    // Delay handed to the scheduler before the paste is undone; zero or less keeps the paste for
    // good.
    private int duration = 0;

    // Stays null until the second pass runs or until the first cast with a dynamic name.
    private transient File schematicFile = null;

    public PasteSchematicMechanic(SkillExecutor manager, String skill, MythicLineConfig mlc) {
        super(manager, skill, mlc);

        // Without premium the constructor returns early and leaves every option unset, so
        // castAtLocation repeats this check before it reads any of them.
        if (!MythicBukkit.isVolatile()) {
            MythicLogger.errorMechanicConfig(this, mlc, "pasteSchematic mechanic requires Mythic Premium");
            return;
        }

        this.schematicName = mlc.getPlaceholderString(new String[]{"schematic", "s"}, null);
        // The option says whether air is pasted, so it is negated: by default air blocks are
        // skipped.
        this.ignoreAir = !mlc.getBoolean(new String[]{"pasteair", "air", "a"}, false);
        this.x = mlc.getInteger(new String[]{"xoffset", "xo", "x"}, 0);
        this.y = mlc.getInteger(new String[]{"yoffset", "yo", "y"}, 0);
        this.z = mlc.getInteger(new String[]{"zoffset", "zo", "z"}, 0);
        this.rotation = mlc.getInteger(new String[]{"rotation", "rot", "r"}, 0);

        this.chestDropTable = mlc.getPlaceholderString(new String[]{"chestDropTable", "chests", "cdt"}, "");
        this.trapchestDropTable = mlc.getPlaceholderString(new String[]{"trapchestDropTable", "trapchests", "tcdt"}, "");
        this.duration = mlc.getInteger(new String[]{"duration", "d"}, 0);

        // The lookup is deferred, so a cast before the second pass finds schematicFile null and
        // fails with INVALID_CONFIG.
        if (this.schematicName.isStatic()) {
            this.getPlugin().getClock().queueSecondPass(()
                    -> this.schematicFile = this.getManager().getSchematic(this.schematicName.get()));
        }
    }

    @Override
    public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {

        if (!MythicBukkit.isVolatile()) {
            MythicLogger.errorMechanicConfig(this, this.config, "fawePaste mechanic requires Mythic Premium");
            return SkillResult.REQUIRES_PREMIUM;
        }

        // Calculate schem to paste
        if (!this.schematicName.isStatic()) {
            // A dynamic name is resolved against this cast's metadata and replaces the shared
            // cached file.
            String schematic = this.schematicName.get(data);
            this.schematicFile = this.getManager().getSchematic(schematic);
        }

        if (this.schematicFile == null || !this.schematicFile.exists()) {
            // Reports the absolute path when a file was resolved but is missing on disk, otherwise
            // the name.
            MythicLogger.errorMechanicConfig(this, this.config, "Could not find schematic file "
                    + (this.schematicFile != null ? this.schematicFile.getAbsolutePath() : this.schematicName.get(data)));
            return SkillResult.INVALID_CONFIG;
        }

        Optional<Clipboard> maybeClipboard = Regions.loadSchematic(this.schematicFile);
        if (!maybeClipboard.isPresent()) {
            MythicLogger.errorMechanicConfig(this, this.config, "Could not load schematic");
            return SkillResult.INVALID_CONFIG;
        }

        Clipboard clipboard = maybeClipboard.get();

        Position position = target.toPosition();
        // Adjust to be centered
        position = position.subtract(clipboard.getRegion().getWidth() / 2, clipboard.getRegion().getHeight() / 2, clipboard.getRegion().getLength() / 2);
        // Configured offsets apply after centring, so they are relative to the centred origin.
        position = position.add(this.x, this.y, this.z);

        MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Pasting schematic at {0}", position.toString());

        // Paste it!
        String dropTable = this.chestDropTable.get(data);
        // An empty table name selects the undo path; the chest path never schedules an undo, even
        // if a duration is set.
        if (dropTable.isEmpty()) {
            MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "No chest droptables to fill");
            // Undo the paste after the duration, if one is set
            Regions.pasteSchematicThen(clipboard, position, this.rotation, this.ignoreAir, false, (editSession) -> {
                if (this.duration > 0) {
                    Schedulers.sync().runLater(() -> {
                        Regions.undo(editSession);
                    }, this.duration);
                }
            });
        } else {
            MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Filling chests with droptable");
            // Returns the positions of the pasted blocks that match the given material list, here
            // only chests.
            final Collection<Position> chests = Regions.pasteSchematic(clipboard, position, this.rotation, this.ignoreAir, Lists.newArrayList(Material.CHEST));
            // Fill the pasted chests after a short delay
            Schedulers.sync().runLater(() -> {
                for (Position pos : chests) {
                    this.fillChest(data, (Chest) pos.toLocation().getBlock().getState(), dropTable);
                }
            }, 2 * 20L);
        }

        return SkillResult.SUCCESS;
    }

    private void fillChest(SkillMetadata data, Chest chest, String dropTable) {

        MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "-- Filling chest ac at {0}", chest.getLocation().toString());
        // Clear contents
        chest.getInventory().clear();

        // Fill with droptable
        DropMetadata meta = new DropMetadataImpl(data.getCaster(), data.getCaster().getEntity());

        Collection<ItemStack> items = Lists.newArrayList();
        // The named table must be registered, because the Optional is unwrapped with get() without
        // a check.
        final DropTable table = this.getPlugin().getDropManager().getDropTable(dropTable).get();
        table.generate(meta).getLootTable().forEach((type) -> {
            double amount = type.getAmount();
            IDrop drop = type;
            // A custom drop is unwrapped to its inner drop, and an empty one is skipped; after
            // that only item drops become stacks and all other drop kinds are ignored.
            if (type instanceof CustomDrop) {
                if (((CustomDrop) type).getDrop().isEmpty()) return;
                drop = ((CustomDrop) type).getDrop().get();
            }
            if (drop instanceof ItemDrop) {
                items.add(BukkitAdapter.adapt(((io.lumine.mythic.api.drops.IItemDrop) drop).getDrop(meta, amount)));
            }
        });

        // Put items in random empty slots
        for (ItemStack itemStack : items) {
            // Once the chest is full, the remaining items are discarded.
            if (chest.getInventory().firstEmpty() == -1) {
                break;
            }
            int slot = -1;
            // Tries random slots until it finds an empty one, for example 0 to 26 in a 27-slot
            // chest; the loop ends because the check above guarantees an empty slot exists.
            do {
                slot = (int) (Math.random() * chest.getInventory().getSize());
            } while (chest.getInventory().getItem(slot) != null);
            chest.getInventory().setItem(slot, itemStack);
        }
    }
}
