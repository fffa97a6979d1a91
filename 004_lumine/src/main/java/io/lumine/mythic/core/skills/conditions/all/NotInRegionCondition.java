/*
 * Tests a location against a configured region name through the WorldGuard compatibility hook, and
 * passes only when the location is outside that region or when no WorldGuard support is present.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.ILocationCondition;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.compatibility.WorldGuardSupport;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.Optional;

@MythicCondition(
        author = "Rowan Vale",
        name = "notInRegion",
        aliases = {},
        description = "If the target location is not within the given WorldGuard region"
)
public class NotInRegionCondition extends SkillCondition implements ILocationCondition {

    @MythicField(
            name = "region",
            aliases = {"r"},
            description = "The region name"
    )
    private String regionName;

    public NotInRegionCondition(String line, MythicLineConfig mlc) {
        super(line);

        // The region name comes from region, r, name or n, and falls back to the condition's
        // inline value (conditionVar) when none of those keys is set.
        regionName = mlc.getString(new String[]{"region", "r", "name", "n"}, this.conditionVar);
    }

    @Override
    public boolean check(AbstractLocation target) {
        Optional<WorldGuardSupport> wg = MythicBukkit.inst().getCompatibility().getWorldGuard();
        if (wg.isPresent())
            return !wg.get().isLocationInRegions(target, regionName);

        // Without WorldGuard support there are no regions to be inside, so the condition passes.
        return true;
    }
}
