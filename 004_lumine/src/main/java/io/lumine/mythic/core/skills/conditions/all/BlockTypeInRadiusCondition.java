/*
 * Counts blocks of the configured materials inside a sphere around a location and passes when that
 * count falls in a configured range. check resolves the amount range and radius. countBlocks scans
 * the cube enclosing the sphere and keeps matches whose distance from the center is within the
 * radius. The matcher is built from the material list and assigned only after the plugin reload
 * completes.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractBlockMatcher;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.ILocationCondition;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.adapters.BukkitBlockMatcher;
import io.lumine.mythic.bukkit.utils.numbers.RangedDouble;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.Block;

@MythicCondition(author = "Quillmark", name = "blockTypeInRadius", aliases = {}, description = "Tests the material type present at the target location") 
public class BlockTypeInRadiusCondition extends SkillCondition implements ILocationCondition {

	@MythicField(name = "types", aliases = { "types", "type", "t", "material", "mat", "m" }, description = "A list of materials to check")
	private AbstractBlockMatcher matcher;

	@MythicField(name = "amount")
	private PlaceholderString amount;
	private PlaceholderInt radius;

	public BlockTypeInRadiusCondition(String line, MythicLineConfig mlc) {
		super(line);
		// Range text such as the default ">0", which a whole-number count meets with at least one
		// matching block.
		this.amount = mlc.getPlaceholderString(new String[] { "amount", "a" }, ">0");
		this.radius = mlc.getPlaceholderInteger(new String[] { "radius", "r" }, 8);
 
		getPlugin().getClock().queuePostReload(() -> {
			List<String> list = mlc.getStringList(new String[] {"types", "type", "t", "material", "mat", "m", "block", "b"}, "DIRT", conditionVar);
			matcher = getPlugin().getBootstrap().getBlockMatcher(list);
		});
	}
    
    @Override
    public boolean check(AbstractLocation location) {

        // Parsed on every call because the placeholder can resolve differently each time.
        RangedDouble amount = new RangedDouble(this.amount.get());
        int radius = this.radius.get();
        int found = countBlocks(location, radius);
        MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "Found {0} blocks in radius {1}", found, radius);

        //Return true or false based on range.
        return amount.equals(found);
    
    }

    private int countBlocks(AbstractLocation location, int radius) {
    	// The cast expects the bootstrap to have returned the Bukkit matcher, which tests Bukkit
    	// Block objects directly.
    	BukkitBlockMatcher matcher = (BukkitBlockMatcher) this.matcher;
        Location loc = BukkitAdapter.adapt(location);
        int count = 0;
        int startX = location.getBlockX() - radius;
        int startY = location.getBlockY() - radius;
        int startZ = location.getBlockZ() - radius;
        // Each axis spans 2*radius+1 blocks, so the default radius 8 visits 17*17*17 = 4913 blocks
        // per check.
        int endX = startX + 2 * radius;
        int endY = startY + 2 * radius;
        int endZ = startZ + 2 * radius;
        for (int x = startX; x <= endX; x++) {
            for (int y = startY; y <= endY; y++) {
                for (int z = startZ; z <= endZ; z++) {
                    Block bukkitBlock = loc.getWorld().getBlockAt(x, y, z);
                    // Material is tested first, so a distance is computed only for matching
                    // blocks. That distance runs from the block's minimum corner to the exact
                    // location, so with radius 8 a matching block whose corner lies 8.5 away is
                    // left out, even if part of the block is within 8.
                    if (matcher.matches(bukkitBlock)) {
                        // use pythagoras to check if a block is in radius
                        if (bukkitBlock.getLocation().distance(loc) <= radius) {
                            count++;
                        }
                    }
                }
            }
        }
        return count;
    }

}
