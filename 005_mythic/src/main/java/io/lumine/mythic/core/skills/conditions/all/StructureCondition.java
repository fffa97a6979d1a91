/*
 * Tests whether a location lies inside any of the configured structure kinds. At construction
 * every structure known to the world handler is matched against the configured text and the
 * matches are kept in a concurrent set. Each check asks the world handler which structures contain
 * the target and returns true on the first one found in that set.
 */
package io.lumine.mythic.core.skills.conditions.all;

import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractStructure;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.ILocationCondition;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.Collection;
import java.util.Set;

@MythicCondition(author = "Marlowe", name = "structure", aliases = {}, description = "Tests if the target is within the given list of structures")
public class StructureCondition extends SkillCondition implements ILocationCondition {

    @MythicField(name = "structures", aliases = "s", description = "A list of structures to check")
    private Set<AbstractStructure> structures = Sets.newConcurrentHashSet();

    public StructureCondition(String line, MythicLineConfig mlc) {
        super(line);
        // Defaults to village when structures, structure or s is not given.
        String strStructure = mlc.getString(new String[]{"structures", "structure", "s"}, "village");
        // Matching happens once, so a string that matches nothing leaves the set empty and every
        // later check returns false.
        for (AbstractStructure structure : getPlugin().getVolatileCodeHandler().getWorldHandler().getStructures()) {
            if (structure.matches(strStructure))
                structures.add(structure);
        }
    }

    @Override
    public boolean check(AbstractLocation target) {
        // This local list shadows the field, which is why the set is reached through
        // this.structures below.
        Collection<AbstractStructure> structures = getPlugin().getVolatileCodeHandler().getWorldHandler().getStructures(target);
        for (AbstractStructure struct: structures) {
            // Logs the whole configured set against each found structure's key at condition debug
            // level, once per structure.
            MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "StructureCondition checking {0} contains {1}", this.structures.toString(), struct.getKey());
            if (this.structures.contains(struct))
                return true;
        }
        // Also reached when the target lies in no structure at all.
        return false;
    }
}
