/*
 * Tests whether a location lies inside any structure from a configured set. At construction, each
 * comma-separated name is matched against every structure the world handler knows, and the matches
 * are collected into a set. At check time, the structures present at the target location are
 * fetched and compared with that set. On Folia, when the current thread does not own the
 * location's region, the lookup is scheduled on that location and the caller blocks on join.
 */
package io.lumine.mythic.core.skills.conditions.all;

import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractStructure;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.ILocationCondition;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.folia.FoliaHelper;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.Collection;
import java.util.Set;

import org.bukkit.Location;

@MythicCondition(
        author = "Torvald",
        name = "structure",
        aliases = {},
        description = "Tests if the target is within the given list of structures"
)

public class StructureCondition extends SkillCondition implements ILocationCondition {

    // This concurrent set is filled only in the constructor and is read from the scheduled task on
    // Folia.
    @MythicField(
            name = "structures", aliases = {"s"}, description = "A list of structures to check", defValue = "village")
    private Set<AbstractStructure> structures = Sets.newConcurrentHashSet();

    public StructureCondition(String line, MythicLineConfig mlc) {
        super(line);

        // When no structures, structure or s key is set, the condition uses "village".
        String strStructures = mlc.getString(new String[]{"structures", "structure", "s"}, "village");

        // Every known structure is tested against each name. One name can add several structures,
        // and a name that matches nothing adds none without any error, which can leave the set
        // empty.
        for (String strStructure : strStructures.split(",")) {
            for (AbstractStructure structure : getPlugin().getVolatileCodeHandler().getWorldHandler().getStructures()) {
                if (structure.matches(strStructure)) {
                    this.structures.add(structure);
                }
            }
        }
    }

    @Override
    public boolean check(AbstractLocation target) {
        Location location = BukkitAdapter.adapt(target);
        if (ServerVersion.isFolia() && !FoliaHelper.isOwnedByCurrentRegion(location)) {
            Boolean result = Schedulers.of(location).supply(() -> checkStructures(target)).join();
            // A null result from the scheduled task counts as not inside a listed structure.
            return result != null ? result : false;
        }
        return checkStructures(target);
    }

    private boolean checkStructures(AbstractLocation target) {
        // The check returns true at the first structure at the target that is in the configured
        // set. With an empty configured set, it always returns false.
        Collection<AbstractStructure> structures = getPlugin().getVolatileCodeHandler().getWorldHandler().getStructures(target);
        for (AbstractStructure struct : structures) {
            MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "StructureCondition checking {0} contains {1}", this.structures.toString(), struct.getKey());
            if (this.structures.contains(struct)) {
                return true;
            }
        }

        return false;
    }
}
