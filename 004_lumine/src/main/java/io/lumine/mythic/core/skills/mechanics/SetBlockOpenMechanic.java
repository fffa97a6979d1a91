/*
 * Opens or closes a door-like block at the target location by editing its block data.
 * castAtLocation takes a BlockState snapshot and checks that its data is Openable. It then sets
 * the open flag, stores the edited data back in the state and calls update so the change reaches
 * the world block.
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
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.Location;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Openable;

@MythicMechanic(
        author = "Corvalen",
        name = "setblockopen",
        aliases = {"setdoor"},
        description = "Opens the targeted openable block's open state"
)
public class SetBlockOpenMechanic extends SkillMechanic implements ITargetedLocationSkill{
    
    private boolean open;

    public SetBlockOpenMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        // Marked SYNC_ONLY because the cast reads and writes blocks in the world.
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
        
        // Defaults to true, so the mechanic opens the block unless open=false is given.
        this.open = mlc.getBoolean(new String[]{"open", "o"}, true);
    }
    
    @Override
    public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
        Location bukkitLocation = BukkitAdapter.adapt(target);
        BlockState blockState = bukkitLocation.getBlock().getState();
        BlockData blockData = blockState.getBlockData();
        
        // A block that is not Openable, such as stone, is logged at MECHANIC debug level and
        // returns INVALID_TARGET without any change.
        if (!(blockData instanceof Openable door)) {
            MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Target location {0} {1} is not an openable block",
                    target.serializeShortForm(), bukkitLocation.getBlock().getType().toString());
            return SkillResult.INVALID_TARGET;
        }
        
        door.setOpen(this.open);
        // Editing door alone does not change the world. The data is stored back in the state, and
        // update() then writes that state to the block; without update() the block keeps its old
        // open state.
        blockState.setBlockData(door);
        blockState.update();

        return SkillResult.SUCCESS;
    }
    
}
