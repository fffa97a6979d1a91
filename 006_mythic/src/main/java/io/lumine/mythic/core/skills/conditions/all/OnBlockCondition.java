/*
 * Tests the block just below a location against a block matcher built from a list of types, with
 * DIRT as the default. The matcher is created inside a post-reload task, so it is assigned only
 * once that task has run.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractBlockMatcher;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.ILocationCondition;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.List;

@MythicCondition(author = "Vellmor", name = "onBlock", aliases = {}, description = "Matches the block the target entity is standing on")
public class OnBlockCondition extends SkillCondition implements ILocationCondition {

    @MythicField(name = "types", aliases = {"block", "b", "type", "t", "material", "mat", "m"}, description = "A list of materials to check")
    private AbstractBlockMatcher matcher;

    public OnBlockCondition(String line, MythicLineConfig mlc) {
        super(line);

        getPlugin().getClock().queuePostReload(() -> {
            List<String> list = mlc.getStringList(new String[]{"types", "type", "t", "material", "mat", "m", "block", "b"}, "DIRT", conditionVar);
            matcher = getPlugin().getBootstrap().getBlockMatcher(list);
        });
    }

    @Override
    public boolean check(AbstractLocation target) {
        // Get the block below
        AbstractLocation location = target.clone().subtract(0.0, 0.6, 0.0);

        // The location was lowered by 0.6 so that it falls in the block under the feet: a target
        // at y 64.0 is tested at y 63.4, which is inside the block at 63.
        return matcher.matches(location);
    }
}
