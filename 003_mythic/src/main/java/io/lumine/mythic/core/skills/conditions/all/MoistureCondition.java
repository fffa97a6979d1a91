/*
 * Compares the farmland moisture at a location with a configured level, which defaults to 7.
 * Non-farmland blocks give false. On Folia, the block is read on the owning region's scheduler
 * when the current thread does not own the location.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.ILocationCondition;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.folia.FoliaHelper;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import org.bukkit.Location;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Farmland;

@MythicCondition(author = "Penhallow", name = "moisturelevel", aliases = { "moistness", "moistureness" }, description = "Whether or not a location of farmland has specific moisture.")
public class MoistureCondition extends SkillCondition implements ILocationCondition {

    @MythicField(name = "level", aliases = {"l", "m", "moistness" }, description = "The level to check for")
    private final PlaceholderInt level;

    public MoistureCondition(String line, MythicLineConfig mlc) {
        super(line);
        this.level = mlc.getPlaceholderInteger(new String[] { "level", "l", "m", "moistness" }, 7);
    }

    @Override
    public boolean check(AbstractLocation l) {
        Location location = BukkitAdapter.adapt(l);
        
        // Folia region safety - ensure we're running in the correct region context
        if (ServerVersion.isFolia() && !FoliaHelper.isOwnedByCurrentRegion(location)) {
            // The original location is passed along as well, for its short-form text in debug
            // logs; join blocks until the region thread answers.
            Boolean result = Schedulers.of(location).supply(() -> checkMoisture(l, location)).join();
            return result != null ? result : false;
        }
        
        return checkMoisture(l, location);
    }
    
    private boolean checkMoisture(AbstractLocation l, Location location) {
        final BlockData blockData = location.getBlock().getBlockData();
        // Logged before the type check, so non-farmland blocks also show up in debug output.
        MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Block {0}", l.serializeShortForm());
        if (!(blockData instanceof Farmland)) {
            return false;
        }
        MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Block {0} moistness {1}", l.serializeShortForm(), ((Farmland) blockData).getMoisture());
        // An exact match is required, e.g. level 5 passes only for moisture 5, not 6 or 7.
        return ((Farmland) blockData).getMoisture() == level.get();
    }
}
