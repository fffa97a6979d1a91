/*
 * Treats a location as outside when the world's highest block there is at most one block above it.
 * On Folia, the check runs on the owning region's scheduler when the current thread does not own
 * the location.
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

@MythicCondition(author = "Kestrel", name = "outside", aliases = {}, description = "If the target has open sky above them")
public class OutsideCondition extends SkillCondition implements ILocationCondition {

    public OutsideCondition(String line, MythicLineConfig mlc) {
        super(line);
    }

    @Override
    public boolean check(AbstractLocation target) {
        Location l = BukkitAdapter.adapt(target);
        
        // Folia region safety - ensure we're running in the correct region context
        if (ServerVersion.isFolia() && !FoliaHelper.isOwnedByCurrentRegion(l)) {
            // join blocks the caller until the region thread answers; a null result counts as not
            // outside.
            Boolean result = Schedulers.of(l).supply(() -> l.getWorld().getHighestBlockYAt(l) <= l.getY() + 1).join();
            return result != null ? result : false;
        }
        
        // At y 64.0, a highest block at 65 gives true and one at 66 gives false.
        return l.getWorld().getHighestBlockYAt(l) <= l.getY() + 1 ;
    }
}
