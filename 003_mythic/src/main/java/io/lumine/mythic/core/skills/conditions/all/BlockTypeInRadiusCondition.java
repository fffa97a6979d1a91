/*
 * Counts blocks that match a configured material list inside a sphere around a location, and
 * passes when the count fits a configured amount range. Amount and radius are placeholders
 * resolved on every check, while the matcher is built later from the type list. check resolves
 * both values and then counts, either directly or, on Folia when another thread owns the
 * location's region, on that region's scheduler while the caller waits.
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
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.folia.FoliaHelper;
import io.lumine.mythic.bukkit.utils.numbers.RangedDouble;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.Block;

@MythicCondition(author = "Corvain",
name = "blockTypeInRadius",
aliases = {},
description = "Tests the material type present at the target location")
public class BlockTypeInRadiusCondition extends SkillCondition implements ILocationCondition {

    @MythicField(name = "types",
    aliases = { "types", "type", "t", "material", "mat", "m" },
    description = "A list of materials to check")
    private AbstractBlockMatcher matcher;

    @MythicField(name = "amount")
    private PlaceholderString amount;
    
    private PlaceholderInt radius;
    
    public BlockTypeInRadiusCondition(String line, MythicLineConfig mlc) {
        super(line);        
        // The amount stays as text such as the default ">0" so it can be parsed as a range at
        // check time; the radius defaults to 8.
        amount = mlc.getPlaceholderString(new String[] { "amount", "a" }, ">0");
        radius = mlc.getPlaceholderInteger(new String[] { "radius", "r" }, 8, new String[0]);

        // The matcher is assigned only when the clock runs this queued post-reload task, so the
        // type list, which defaults to DIRT and is read with conditionVar, is resolved after
        // reload and not in the constructor.
        this.getPlugin().getClock().queuePostReload(() -> {
            List<String> list = mlc.getStringList(new String[] { "types", "type", "t", "material", "mat", "m", "block", "b" }, "DIRT", this.conditionVar);
            matcher = getPlugin().getBootstrap().getBlockMatcher(list);
        });
    }

    @Override
    public boolean check(AbstractLocation location) {
        // Both values are resolved before any scheduling, so the task captures plain final copies.
        final RangedDouble amount = new RangedDouble(this.amount.get());
        final int radius = this.radius.get();

        Location bukkitLoc = BukkitAdapter.adapt(location);

        if (ServerVersion.isFolia() && !FoliaHelper.isOwnedByCurrentRegion(bukkitLoc)) {
            Boolean result = Schedulers.of(bukkitLoc).supply(() -> {
                final int found = countBlocks(location, radius);
                MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "Found {0} blocks in radius {1}", found, radius);
                return amount.equals(found);
            }).join();

            return result != null ? result : false;
        }
        
        final int found = countBlocks(location, radius);
        MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "Found {0} blocks in radius {1}", found, radius);
        // The count is compared with the parsed range, so with the default ">0" a single matching
        // block is enough to pass.
        return amount.equals(found);
    }

    private int countBlocks(AbstractLocation location, int radius) {
        BukkitBlockMatcher matcher = (BukkitBlockMatcher)this.matcher;

        Location loc = BukkitAdapter.adapt(location);
    
        int count = 0;
        // The scan covers a cube with side 2*radius+1: radius 8 gives 17 positions per axis, or
        // 4913 blocks. A negative radius puts the end before the start, so no block is visited and
        // the count is 0.
        int startX = location.getBlockX() - radius, startY = location.getBlockY() - radius, startZ = location.getBlockZ() - radius;
        int endX = startX + 2*radius, endY = startY + 2*radius, endZ = startZ + 2*radius;
        for (int x = startX; x <= endX; x++) {
          for (int y = startY; y <= endY; y++) {
            for (int z = startZ; z <= endZ; z++) {
              Block bukkitBlock = loc.getWorld().getBlockAt(x, y, z);
              // The matcher is tested first, so distance is only computed for matching blocks; the
              // distance check trims the cube to a sphere.
              if (matcher.matches(bukkitBlock) && bukkitBlock.getLocation().distance(loc) <= radius) {
                count++;
              }
            }
          }
        }
    
        return count;
      }
    
}
