/*
 * Finds the first non-passable block around the caster in the cardinal direction it faces and
 * returns that block's location as the single target. The yaw is snapped to a quarter-turn index
 * and mapped to a forward face, and getLeft and getRight map the same index to the side faces. The
 * search checks the block ahead, then the caster's own block, then the head levels ahead, then the
 * left and right columns, and stops at the first solid block. If all ten candidates are passable,
 * the result is empty.
 */
package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.Collection;
import java.util.HashSet;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;

@MythicTargeter(
        author = "ExampleAuthor",
        name = "obstructingBlock",
        aliases = {},
        description = "Tries to target blocks in front of the caster that are obstructing it"
)
public class ObstructingBlockTargeter extends ILocationSelector {

    public ObstructingBlockTargeter(SkillExecutor manager, MythicLineConfig mlc) {
        super(manager, mlc);
    }

    @Override
    public Collection<AbstractLocation> getLocations(SkillMetadata data) {
        SkillCaster caster = data.getCaster();
        HashSet<AbstractLocation> targets = new HashSet();
        Entity entity = BukkitAdapter.adapt(caster.getEntity());
        entity.getLocation();
        // Dividing the yaw by 90 and rounding gives a quarter index. A yaw of 95 gives 1.06, which
        // rounds to 1 and maps to WEST, while a yaw of -180 gives -2 and maps to NORTH. The
        // indexes -4, 0 and 4 all mean the same direction.
        float yaw = Math.round(entity.getLocation().getYaw()/90);
        BlockFace bf = null;
        if ((yaw == -4f) || (yaw == 0f) || (yaw == 4f)) {
            bf = BlockFace.SOUTH;
        } else if ((yaw == -1f) || (yaw == 3f)) {
            bf = BlockFace.EAST;
        } else if ((yaw == -2f) || (yaw == 2f)) {
            bf = BlockFace.NORTH;
        } else if ((yaw == -3f) || (yaw == 1f)) {
            bf = BlockFace.WEST;
        }
        if (bf == null) //<--- this should never be true, yet somehow is
            bf = BlockFace.NORTH; //<--- so we'll "guess" the direction
        // The first candidate is one block ahead at foot level, and frontBlock keeps it as the
        // anchor for the head-level and side checks.
        Block targetBlock = entity.getLocation().getBlock().getRelative(bf, 1);
        Block frontBlock = targetBlock; //<--- block directly in front of the caster
        int i = 0; //<--- counts iterations
        // Each pass advances i and replaces the candidate in a fixed order until a non-passable
        // block is found. After each continue, the loop test runs on the new candidate, so
        // reaching an i of 10 means the first block and nine further candidates were all passable.
        while (targetBlock.isPassable()) {
            if (++i >= 10) {
                MythicLogger.debug(MythicLogger.DebugLevel.SKILL_CHECK, "-- No solid block found?");
                return targets;
            }
            switch (i) {
                case 1: //<--- feet level
                    targetBlock = entity.getLocation().getBlock();
                    continue;
                case 2: //<--- first head level (forward)
                    targetBlock = frontBlock.getRelative(BlockFace.UP, 1);
                    continue;
                case 3: //<--- second head level (forward)
                    targetBlock = frontBlock.getRelative(BlockFace.UP, 2);
                    continue;
                case 4: //<--- feet level (left)
                    // The side columns sit one block left or right of frontBlock, which places
                    // them diagonally ahead of the caster.
                    targetBlock = frontBlock.getRelative(getLeft(yaw), 1);
                    continue;
                case 5: //<--- first head level (left)
                    targetBlock = frontBlock.getRelative(getLeft(yaw), 1).getRelative(BlockFace.UP, 1);
                    continue;
                case 6: //<--- second head level (left)
                    targetBlock = frontBlock.getRelative(getLeft(yaw), 1).getRelative(BlockFace.UP, 2);
                    continue;
                case 7: //<--- feet level (right)
                    targetBlock = frontBlock.getRelative(getRight(yaw), 1);
                    continue;
                case 8: //<--- first head level (right)
                    targetBlock = frontBlock.getRelative(getRight(yaw), 1).getRelative(BlockFace.UP, 1);
                    continue;
                case 9: //<--- second head level (right)
                    targetBlock = frontBlock.getRelative(getRight(yaw), 1).getRelative(BlockFace.UP, 2);
                    continue;
            }
        }
        targets.add(BukkitAdapter.adapt(targetBlock.getLocation()));
        return targets;
    }

    // Returns the face to the caster's left for a quarter index taken from the snapped yaw, or
    // null for any other value. getRight mirrors it with the opposite faces.
    public static BlockFace getLeft(float yaw) {
        if ((yaw == -4f) || (yaw == 0f) || (yaw == 4f)) {
            return BlockFace.EAST;
        } else if ((yaw == -1f) || (yaw == 3f)) {
            return BlockFace.NORTH;
        } else if ((yaw == -2f) || (yaw == 2f)) {
            return BlockFace.WEST;
        } else if ((yaw == -3f) || (yaw == 1f)) {
            return BlockFace.SOUTH;
        }
        return null;
    }

    public static BlockFace getRight(float yaw) {
        if ((yaw == -4f) || (yaw == 0f) || (yaw == 4f)) {
            return BlockFace.WEST;
        } else if ((yaw == -1f) || (yaw == 3f)) {
            return BlockFace.SOUTH;
        } else if ((yaw == -2f) || (yaw == 2f)) {
            return BlockFace.EAST;
        } else if ((yaw == -3f) || (yaw == 1f)) {
            return BlockFace.NORTH;
        }
        return null;
    }
}
