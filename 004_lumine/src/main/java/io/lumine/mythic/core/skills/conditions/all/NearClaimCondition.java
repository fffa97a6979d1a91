/*
 * Passes when a location lies within a radius of any land-protection claim, leaving the test to
 * the plugin's compatibility layer.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.ILocationCondition;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

@MythicCondition(
        author = "ExampleAuthor",
        name = "nearClaim",
        aliases = {"nearClaims"},
        description = "If the target location is near any supported land protection claims"
)
public class NearClaimCondition extends SkillCondition implements ILocationCondition {

    // Read once in the constructor with a default of 16; unlike placeholder settings, it cannot
    // vary per cast.
    @MythicField(
            name = "radius",
            aliases = "r",
            description = "The radius to test",
            defValue = "16"
    )
    private int radius;

    public NearClaimCondition(String line, MythicLineConfig mlc) {
        super(line);
        this.radius = mlc.getInteger(new String[]{"radius", "r"}, 16);
    }

    public boolean check(final AbstractLocation target) {
        // How the radius is measured and which claims count are decided inside the compatibility
        // layer.
        return getPlugin().getCompatibility().isNearClaim(target, this.radius);
    }
}
