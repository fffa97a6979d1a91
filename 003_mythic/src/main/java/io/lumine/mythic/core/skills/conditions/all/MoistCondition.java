/*
 * Tests whether the block at a location is farmland at full moisture; any other block gives false.
 * On Folia, the block is read on the owning region's scheduler when the current thread does not
 * own it.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.ILocationCondition;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.folia.FoliaHelper;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import org.bukkit.Location;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Farmland;

@MythicCondition(author = "Penhallow", name = "ismoist", aliases = { "moist" }, description = "Whether or not a location of farmland is moist.")
public class MoistCondition extends SkillCondition implements ILocationCondition {

    public MoistCondition(String line, MythicLineConfig mlc) {
        super(line);
    }

    @Override
    public boolean check(AbstractLocation l) {
        Location location = BukkitAdapter.adapt(l);
        
        // Folia region safety - ensure we're running in the correct region context
        if (ServerVersion.isFolia() && !FoliaHelper.isOwnedByCurrentRegion(location)) {
            // join blocks the caller until the region thread answers; a null result counts as not
            // moist.
            Boolean result = Schedulers.of(location).supply(() -> checkMoist(location)).join();
            return result != null ? result : false;
        }
        
        return checkMoist(location);
    }
    
    private boolean checkMoist(Location location) {
        final BlockData blockData = location.getBlock().getBlockData();
        if (!(blockData instanceof Farmland)) {
            return false;
        }
        // Farmland moisture runs from 0 to 7, so only fully hydrated farmland passes; level 6, for
        // example, gives false.
        return ((Farmland) blockData).getMoisture() == 7;
    }
}
