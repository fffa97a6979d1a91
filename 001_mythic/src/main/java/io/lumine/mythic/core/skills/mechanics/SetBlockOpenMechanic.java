/*
 * Skill mechanic that opens or closes an openable block, such as a door or trapdoor, at a targeted
 * location. The open flag is read once when the skill line is loaded. Each cast takes the block's
 * state snapshot, edits its Openable data and writes it back. A block whose data is not Openable
 * is left untouched and reported as an invalid target.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedLocationSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.Location;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Openable;

@MythicMechanic(author = "SampleDev", name = "setblockopen", aliases = { "setdoor" }, description = "Opens the targeted openable block's open state")
public class SetBlockOpenMechanic extends SkillMechanic implements ITargetedLocationSkill {

    @MythicField(name = "open", aliases = "o", description = "Whether the target block should be open", defValue = "true")
    private boolean open;

    public SetBlockOpenMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        // Sync-only because the cast reads and writes block state in the world.
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
        this.open = mlc.getBoolean(new String[]{"open", "o"}, true);
    }

    @Override
    public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
        Location bukkitLocation = BukkitAdapter.adapt(target);
        BlockState blockState = bukkitLocation.getBlock().getState();
        BlockData blockData = blockState.getBlockData();

        // setOpen only edits this BlockData. setBlockData puts it on the snapshot, and update()
        // writes the snapshot to the world, so dropping either step leaves the block as it was.
        if (blockData instanceof Openable openable) {
            openable.setOpen(open);
            blockState.setBlockData(openable);
            blockState.update();
            return SkillResult.SUCCESS;
        }

        // This is logged only at mechanic debug level; {0} is the target in short form and {1} is
        // the block's material type.
        MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Target location {0} {1} is not an openable block", target.serializeShortForm(), bukkitLocation.getBlock().getType().toString());
        return SkillResult.INVALID_TARGET;
    }
}
