/*
 * Tests whether a location lies inside any of a configured set of world structures. The
 * constructor turns the comma-separated structures option into structure objects once, by matching
 * each name against every structure the world handler knows. check then asks the world handler
 * which structures cover the target location, and succeeds on the first one found in that set.
 */
package io.lumine.mythic.core.skills.conditions.all;

import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractStructure;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.ILocationCondition;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.logging.MythicLogger.DebugLevel;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.Collection;
import java.util.Set;

@MythicCondition(
        author = "CoreDev",
        name = "structure",
        aliases = { },
        description = "Tests if the target is within the given list of structures"
)
public class StructureCondition extends SkillCondition implements ILocationCondition {

    // Filled once in the constructor. A name that matches no known structure adds nothing, and a
    // name that matches several structures adds each of them, with the set dropping duplicates.
    @MythicField(
            name = "structures",
            aliases = { "s" },
            description = "A list of structures to check",
            defValue = "village"
    )
    private Set<AbstractStructure> structures = Sets.newConcurrentHashSet();

    public StructureCondition(String line, MythicLineConfig mlc) {
        super(line);

        // Names are split on commas as written, so "a,b" gives two lookups. With no option given,
        // the single name village is used.
        String strStructures = mlc.getString(new String[] { "structures", "structure", "s"}, "village");
        for (String strStructure : strStructures.split(",")) {
            for (AbstractStructure structure : getPlugin().getVolatileCodeHandler().getWorldHandler().getStructures()) {
                if (structure.matches(strStructure)) {
                    structures.add(structure);
                }
            }
        }
    }

    @Override
    public boolean check(AbstractLocation target) {
        // This local shadows the field, so the field is reached through this.structures below. An
        // empty collection means the location is in no structure, and the result is false.
        Collection<AbstractStructure> structures = getPlugin().getVolatileCodeHandler().getWorldHandler().getStructures(target);

        for (AbstractStructure struct : structures) {
            MythicLogger.debug(DebugLevel.CONDITION, "StructureCondition checking {0} contains {1}", this.structures.toString(), struct.getKey());
            if (this.structures.contains(struct)) return true;
        }

        return false;
    }
}
