/*
 * Passes a location whose block Y is at least a configured height.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.ILocationCondition;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

@MythicCondition(author = "Corvan", name = "heightAbove", aliases = {},
        description = "Checks if the target's Y location is above a value")
public class HeightAboveCondition extends SkillCondition implements ILocationCondition {

    @MythicField(name = "height", aliases = "h", description = "The height they must be above")
    private final int height;

    public HeightAboveCondition(String line, MythicLineConfig mlc) {
        super(line);
        // The default comes from Integer.valueOf(conditionVar), which runs even when the height
        // key is set. If conditionVar is not an integer string, it throws NumberFormatException.
        height = mlc.getInteger(new String[] { "height", "h" }, Integer.valueOf(conditionVar));
    }

    @Override
    public boolean check(final AbstractLocation loc) {
        // The comparison is inclusive: with height 64, block Y 64 passes and block Y 63 fails.
        return loc.getBlockY() >= height;
    }
}
