/*
 * Passes when a location's Y coordinate is strictly greater than the configured height. The
 * location-only check resolves the height placeholder without context, while the metadata check
 * resolves it using the skill's metadata. For example, with a height of 64, Y = 64 fails and Y =
 * 64.5 passes. Paired with heightBelow at the same height, exactly one of the two passes.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.conditions.ILocationCondition;
import io.lumine.mythic.api.skills.conditions.ISkillMetaLocationComparisonCondition;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

@MythicCondition(author = "Maintainer", name = "heightAbove", aliases = {}, description = "Checks if the target's Y location is above a value")
public class HeightAboveCondition extends SkillCondition implements ISkillMetaLocationComparisonCondition, ILocationCondition {
    @MythicField(name = "height", aliases = "h", description = "The height they must be above")
    private final PlaceholderDouble data;

    public HeightAboveCondition(String line, MythicLineConfig mlc) {
        super(line);
        // The height is read under "height" or "h" and kept as a placeholder, so it is evaluated
        // again on each check rather than fixed at load.
        this.data = mlc.getPlaceholderDouble(new String[]{"height", "h"}, this.conditionVar);
    }


    @Override
    public boolean check(AbstractLocation l) {
        return l.getY() > this.data.get();
    }

    @Override
    public boolean check(SkillMetadata meta, AbstractLocation l) {
        // The placeholder is resolved with the caster's skill metadata as context, so per-cast
        // values can change the threshold.
        return l.getY() > this.data.get(PlaceholderContext.builder().meta(meta).build());
    }
}
